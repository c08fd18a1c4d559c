package com.valtarix.fenrotra;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

/**
 * Represents a menu, divided into a grid of options, which the user can click.
 * 
 *
 */
public abstract class GridMenuScreen extends Screen implements View.OnClickListener {

	private static final String TAG = "GridMenuActivity";

    public static final int NUM_BUTTONS = 9;
    /**
     * The three rows of three button views. createMainScreenButton picks from these by row and
     * column.
     */
    private static final int[][] _buttonsIds = {
    	{ R.id.main_btn_0, R.id.main_btn_1, R.id.main_btn_2 },
    	{ R.id.main_btn_3, R.id.main_btn_4, R.id.main_btn_5 },
    	{ R.id.main_btn_6, R.id.main_btn_7, R.id.main_btn_8 }
    };

    /**
     * Should an attempt be made to retrieve the static data.
     */
    public static boolean needsStaticData = false;
    
    /**
     * Next free slot for the sequential createMainScreenButton overload.
     */
    int _nextButtonRow = 0;
    
    int _nextButtonColumn = 0;
    
    /** Number of buttons in each row, 3 by default (3 * 3 equals 9, which is the total amount of buttons).
     */
    private int _buttonsPerRow = 3;

    /**
     * Holds bundled information, which is given to an instance of this class when the Activity is created.
     * 
     *
     */
    protected static class GridMenuScreen_SaveData extends Screen_SaveData
    {

    }
    
    @Override
    protected GridMenuScreen_SaveData getSaveData()
    {
    	return new GridMenuScreen_SaveData();
    }

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main_screen);
    }

    protected void itemClicked(View v, int itemId)
    {
    	
    }

    public final void onClick(View v) {
        // The tag must be the Integer set by createMainScreenButton. A view without a tag fails
        // when the null is unboxed.
        itemClicked(v, (Integer)v.getTag());
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	getMenuInflater().inflate(R.menu.options, menu);
    	return true;
    }

    @Override
    public void onResume() 
    {
        super.onResume();
    }

    /**
     * Call this before the first sequential createMainScreenButton. Above 3 it indexes past a row.
     * At 2 the buttons fill (0,0), (0,1), (1,0) and so on, six in all, and the third column is
     * never used.
     */
    protected void setButtonsPerRow(int buttonsPerRow)
    {
    	_buttonsPerRow = buttonsPerRow;
    }
    
    /**
     * Creates a button, which accesses one of the options in the menu.
     * @param id The tag of the button, passed to itemClicked() when it is clicked.
     * @param buttonImageResource The icon that should be displayed next to the name of the button.
     * @param buttonText The text on the button.
     * @return The newly created button.
     */
    protected Button createMainScreenButton(int id, int buttonImageResource, int buttonText)
    {
    	// The cursor wraps to the next row after _buttonsPerRow buttons. With 3 per row, the ninth
    	// call uses (2,2) and a tenth throws.
    	Button button = ((Button) findViewById(_buttonsIds[_nextButtonRow][_nextButtonColumn]));
    	_nextButtonColumn++;
    	
    	if(_nextButtonColumn == _buttonsPerRow)
    	{
    		_nextButtonRow++;
    		_nextButtonColumn = 0;
    	}
    	button.setCompoundDrawablesWithIntrinsicBounds(0, buttonImageResource, 0, 0);
    	button.setText(buttonText);
    	button.setOnClickListener(this);
    	button.setVisibility(View.VISIBLE);
    	button.setTag(id);
    	
    	return button;
    }
    
    
    /**
     * Creates a button, which accesses one of the options in the menu.
     * @param buttonRow The grid row of the button.
     * @param buttonColumn The grid column of the button.
     * @param id The tag of the button, passed to itemClicked() when it is clicked.
     * @param buttonImageResource The icon that should be displayed next to the name of the button.
     * @param buttonText The text on the button.
     * @return The newly created button.
     */
    protected Button createMainScreenButton(int buttonRow, int buttonColumn, int id, int buttonImageResource, int buttonText)
    {
    	// This overload does not move the sequential cursor. Mixing the two overloads can put two
    	// buttons on one slot, and the later call then overwrites the earlier.
    	Button button = ((Button) findViewById(_buttonsIds[buttonRow][buttonColumn]));
    	button.setCompoundDrawablesWithIntrinsicBounds(0, buttonImageResource, 0, 0);
    	button.setText(buttonText);
    	button.setOnClickListener(this);
    	button.setVisibility(View.VISIBLE);
    	button.setTag(id);
    	
    	return button;
    }


	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop. isFinishing() = "+isFinishing());
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
