/*
 * Describes one menu entry: icon, text and optional secondary text resources, the activity it
 * leads to, whether a login or express-login dialog comes first, and an optional connector
 * callback. Every constructor delegates to the eight-argument one, which assigns every final
 * field. The express-login flag is set only after delegation, by the constructor that takes it. A
 * text id of -1 marks the entry as an artificial header. The intent field is transient, so Java
 * serialization skips it and a deserialized copy holds null.
 */
package com.valtarix.fenrotra.entities;

import android.content.Context;
import android.content.Intent;

public class SubMenuType extends SerializableEntity
{
    private static final long serialVersionUID = 1L;

    private final int      _iconId;
    private final int      _textId;
    private final Class<?> _nextActivityClass;
    /**
     * Only the eight-argument constructor can supply this, and every other constructor passes
     * null; when set, directlyInvokeConnector runs it.
     */
    private final ServletConnectorInvoker _servletConnectorInvoker;

    /**
     * Both flags default to false, and only the constructor taking callExpressLogin sets the
     * express one.
     */
    private boolean _callLoginDialog = false;
    private boolean _callExpressLoginDialog = false;
    private int     _secondaryTextId;
    /**
     * Empty string from the two constructors without a screenIdentifier parameter; otherwise
     * whatever the caller passed, null included.
     */
    private String  _screenIdentifier;
    private boolean _isDrawerNavigationSubMenuType = false; // describes whether the sub-menu is displayed in the side bar list or in the sub-menu list
    /**
     * Null unless a constructor taking subIntent received one, and there is no setter, so
     * getIntent returns that constructor argument.
     */
    private transient Intent _subIntent = null;

    /**
     * Shorthand with an empty screen identifier, no connector and no intent.
     */
    public SubMenuType( int iconIdInput, int textIdInput,int secondTextId, Class<?> nextActivity, boolean callLoginDialog )
    {
        this( iconIdInput, textIdInput, secondTextId, nextActivity, "", callLoginDialog, null, null );
    }

    /**
     * Like the shorthand above, but keeps the given intent.
     */
    public SubMenuType( int iconIdInput, int textIdInput,int secondTextId, Class<?> nextActivity, boolean callLoginDialog, Intent subIntent )
    {
        this( iconIdInput, textIdInput, secondTextId, nextActivity, "", callLoginDialog, null, subIntent);
    }

    /**
     * Carries a screen identifier and intent; the connector stays null.
     */
    public SubMenuType( int iconIdInput, int textIdInput,int secondTextId, String screenIdentifier, Class<?> nextActivity, boolean callLoginDialog, Intent subIntent )
    {
        this( iconIdInput, textIdInput, secondTextId, nextActivity, screenIdentifier, callLoginDialog, null, subIntent);
    }

    public SubMenuType( int iconIdInput, int textIdInput, int secondTextIdInput, Class<?> nextActivity, String screenIdentifier, boolean callLoginDialog, ServletConnectorInvoker connector, Intent subIntent )
    {
        this._iconId = iconIdInput;
        this._textId = textIdInput;
        this._secondaryTextId = secondTextIdInput;
        this._nextActivityClass = nextActivity;
        this._callLoginDialog = callLoginDialog;
        this._servletConnectorInvoker = connector;
        this._screenIdentifier = screenIdentifier;
        this._subIntent = subIntent;
    }
    
    /**
     * Java requires the delegating call first, and field initializers run during it, so the
     * express flag can only be assigned afterwards.
     */
    public SubMenuType( int iconIdInput, int textIdInput,int secondTextId, Class<?> nextActivity, String screenIdentifier, boolean callLoginDialog, boolean callExpressLogin )
    {
        this( iconIdInput, textIdInput, secondTextId, nextActivity, screenIdentifier, callLoginDialog, null, null );
        _callExpressLoginDialog = callExpressLogin;
    }

    /**
     * The same as the express-login constructor with that flag left false.
     */
    public SubMenuType( int iconIdInput, int textIdInput, int secondTextId, Class<?> nextActivity, String screenIdentifier, boolean callLoginDialog )
    {
        this( iconIdInput, textIdInput, secondTextId, nextActivity, screenIdentifier, callLoginDialog, null, null );
    }

    public int getIconId()
    {
        return _iconId;
    }

    public int getTextId()
    {
        return _textId;
    }

    public Class<?> getNextActivityClass()
    {
        return _nextActivityClass;
    }

    /**
     * True only when the main text id is -1; for example, new SubMenuType(icon, -1, 0, null,
     * false) reports itself as a header.
     */
    public boolean isArtificialHeader()
    {
        return getTextId() == -1;
    }

    public boolean isLoginRequired()
    {
        return _callLoginDialog;
    }

    public boolean isExpressLoginRequired()
    {
        return _callExpressLoginDialog;
    }

    public int getSecondaryTextId()
    {
        return _secondaryTextId;
    }

    public void setSecondaryTextId(int secondaryTextId)
    {
        this._secondaryTextId = secondaryTextId;
    }

    public String getScreenIdentifier()
    {
        return _screenIdentifier;
    }

    public void setScreenIdentifier(String screenIdentifier)
    {
        this._screenIdentifier = screenIdentifier;
    }

    public boolean isDrawerNavigationSubMenuType()
    {
        return _isDrawerNavigationSubMenuType;
    }

    /**
     * Every constructor leaves this false, so it must be set after construction.
     */
    public void setDrawerNavigationSubMenuType( boolean isDrawerNavigationSumMenuType )
    {
        this._isDrawerNavigationSubMenuType = isDrawerNavigationSumMenuType;
    }

    public Intent getIntent()
    {
        return _subIntent;
    }

    @Override
    public void log( int level )
    {
        // Do Nothing!
    }

    /**
     * In case this SubMenuType refers directly to a Servlet invoker, invoke it.
     *
     * @return Whether or not a servlet connector existed, and was invoked.
     */
    public boolean directlyInvokeConnector(Context context)
    {
        // Runs the callback with the caller's context.
        if( this._servletConnectorInvoker != null )
        {
            this._servletConnectorInvoker.invokeConnector( context );
        }

        // The field is final, so this check always agrees with the one above.
        return (_servletConnectorInvoker != null);
    }

    /**
     * Callback supplied through the eight-argument constructor; it receives whatever Context
     * directlyInvokeConnector was given.
     */
    public interface ServletConnectorInvoker
    {
        void invokeConnector( Context context );
    }
}
