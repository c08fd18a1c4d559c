/*
 * Collects a member's first name, last name, ID number, birth date and magnetic card number, sends
 * them through a ForgotPasswordServletConnector, and on a successful reply shows a message whose
 * dismissal returns to the main screen. The send button's click handler reads the five fields in a
 * fixed order and stops at the first missing one. It then sets the ID type from the two radio
 * buttons and registers this screen as the connector's listener before calling connect(), so
 * connectionFinished() receives the result. refreshScreen() closes the screen with the return
 * animation.
 */
package com.valtarix.fenrotra;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.ForgotPasswordServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.interfaces.UpdateScreenWithCurrentInsured;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.TextFieldElement;

/**
 * פעילות עבור מסך שכחתי סיסמה.
 *
 */
public class ForgotPasswordScreen extends ContentScreen implements ConnectionListener, UpdateScreenWithCurrentInsured
{

    @Override
    protected ForgotPasswordScreen_SaveData getSaveData()
    {
        // A new, empty save-data object is returned on every call; the nested class adds no fields
        // to ContentScreen_SaveData.
        return new ForgotPasswordScreen_SaveData();
    }

    /**
     * Holds bundled information, which is given to an instance of this class when the Activity is created.
     *
     */
    protected static class ForgotPasswordScreen_SaveData extends ContentScreen_SaveData
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The form layout is inflated with no parent and passed to the base class; it must be
        // attached before the findViewById lookups in the click handler can reach the form fields.
        LinearLayout searchContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.forgot_password_screen,
                null);
        super.replaceScrollViewWithContentWithBorder(searchContentView);

        super.setSecondaryTitleText(R.string.forgot_password_secondary_title);
        super.setSecondaryTitleIcon(R.drawable.change_password_icon);

        ButtonElement sendButton = (ButtonElement) this.findViewById(R.id.forgot_password_screen_send_button);
        sendButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Hides the soft keyboard, using the window token of the currently focused view,
                // before any field is read.
                InputMethodManager imm = (InputMethodManager) Screen.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);


                ForgotPasswordServletConnector fpsc = new ForgotPasswordServletConnector();
                // Each condition both reads a field and stores the value on the connector, and a
                // null result ends the click with nothing sent. The order is first name, last
                // name, ID, birth date, card number, so with an empty last name and an empty ID
                // only the last-name check fails, using R.string.must_enter_family_name.
                if((fpsc.inpFirstName = getFieldValue((TextFieldElement) findViewById(R.id.forgot_password_screen_first_name), R.string.must_enter_first_name)) == null)
                {
                    return;
                }
                else if((fpsc.inpLastName = getFieldValue((TextFieldElement) findViewById(R.id.forgot_password_screen_last_name), R.string.must_enter_family_name)) == null)
                {
                    return;
                }
                else if((fpsc.inpId = getFieldValue((TextFieldElement) findViewById(R.id.forgot_password_screen_id), R.string.must_enter_id_number)) == null)
                {
                    return;
                }
                else if((fpsc.inpBirthdate = getFieldValue((TextFieldElement) findViewById(R.id.forgot_password_screen_birth_date), R.string.must_enter_birthdate)) == null)
                {
                    return;
                }
                else if((fpsc.inpCardNumber = getFieldValue((TextFieldElement) findViewById(R.id.forgot_password_screen_magnetic_card), R.string.must_enter_magnetic_card_number)) == null)
                {
                    return;
                }

                // The passport button is checked first and gives inpIdType "9", otherwise the ID
                // button gives "1". If neither is checked, inpIdType stays unset and only a debug
                // line is logged, and the request is still sent.
                if(((RadioButton) findViewById(R.id.passport_radio_button)).isChecked())
                {
                    fpsc.inpIdType = "9";
                }
                else if(((RadioButton) findViewById(R.id.id_radio_button)).isChecked())
                {
                    fpsc.inpIdType = "1";
                }
                else
                {
                    Log.d(getClass().getName(), "onClick() : Unrecognized ID type is selected");
                }

                // The listener must be added before connect() so that this screen's
                // connectionFinished() is called with the outcome.
                fpsc.addListener(ForgotPasswordScreen.this);
                fpsc.connect();
            }
        });
    }

    /**
     * The connector is cast to MeuhedetServletConnector, so any connector reported here must be of
     * that type. When checkStatusAndShowError() returns true nothing more is done, and wasAborted
     * and connectionResultData are not read.
     */
    public void connectionFinished(ServletConnector connector, boolean wasAborted, Object connectionResultData)
    {
        if(!(((MeuhedetServletConnector) connector).checkStatusAndShowError()))
        {//Only if it is successful
            MessageDialog.createMessageDialog(this, new DialogInterface.OnDismissListener()
            {

                public void onDismiss(DialogInterface dialog)
                {
                    // The main screen is reached only when the success dialog is dismissed; true
                    // is passed on unchanged to returnToMainScreenActivity.
                    returnToMainScreenActivity(true);
                }
            },  getResources().getString(R.string.forgot_password_success_message), -1);
        }
    }



    @Override
    protected boolean needsStaticData()
    {
        return false;
    }

    @Override
    protected boolean needFinishActivityWhenNavigate()
    {
        return true;
    }

    /**
     * User changes are ignored here, although canChangeUser() returns true.
     */
    @Override
    public void changeUser(boolean isChangedUser)
    {

    }

    @Override
    public void refreshScreen()
    {
        // Refreshing closes the form instead of redrawing it, then plays the return-from-activity
        // animation.
        finish();
        ActivityChange.returnFromActivityAnimation(this);
    }

    @Override
    protected boolean canChangeUser()
    {
        return true;
    }

}
