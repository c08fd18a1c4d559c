/*
 * Screen that can fetch its data before building its views. onCreate takes one of three paths:
 * after a restart with kept data it rebuilds and shows that data; when processParams is true it
 * reads ScreenParams from the intent and runs ProcessParamsTask; otherwise it builds its contents
 * at once. The task connects through the subclass's connector in the background, and its listener
 * stores the returned data. onPostExecute then calls setContents and showData with that data.
 * params survives a restart through ContentScreenNew_SaveData.
 */
package com.valtarix.fenrotra;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;

import java.io.Serializable;

public abstract class ContentScreenNew extends ContentScreen {

	public static final String SCREENPARAMS = "ScreenParams";

	private static final String TAG = "ContentScreenNew";
	
    protected class ProcessParamsTask extends AsyncTask<Void, Void, Boolean> {

    	private Object resultData;
    	
    	@Override
        protected Boolean doInBackground(Void... dummies) {
    		// The cast in the listener requires getConnector to return a MeuhedetServletConnector.
    		ServletConnector connector = getConnector();
    		connector.addListener(new ConnectionListener() {
				
				@Override
				public void connectionFinished(ServletConnector connector, boolean finishedSuccesfully,
						Object data) {
					((MeuhedetServletConnector)connector).checkStatusAndShowError();
					// showData receives whatever the listener has stored by the time onPostExecute
					// runs, which is null if connectionFinished has not been called.
					resultData = data;
				}
			});
    		connector.connect();
            return true;
        }

        protected void onProgressUpdate(Integer... dummies) {}

        @Override
        protected void onPostExecute(Boolean result) {
        	setContents();
        	// fill the data
        	showData(resultData);
        }
   }
    
	protected static class ContentScreenNew_SaveData extends ContentScreen_SaveData {

		protected ScreenParams params;
		
		@Override
		public void preSave(Screen activity) {
			super.preSave(activity);
			// Copies the activity's params into the save object, so that postRestore can hand them
			// back to the recreated activity.
			params = ((ContentScreenNew)activity).params;
			Log.d(TAG, "PreSave - params = "+params+((ContentScreenNew)activity).params);
		}

		@Override	
		public void postRestore(Screen activity) {
			super.postRestore(activity);
			((ContentScreenNew)activity).params = params;
			Log.d(TAG, "postRestore - params = "+params+((ContentScreenNew)activity).params);
		}
	}
	
	public static class ScreenParams implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
	}
	
	@Override
	protected ContentScreenNew_SaveData getSaveData() {
		return new ContentScreenNew_SaveData();
	}

	protected ScreenParams params;
	protected LayoutInflater _li; 
	
	protected ProcessParamsTask getProcessParamsTask() {
    	return new ProcessParamsTask();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_li = getLayoutInflater();
		
		Log.d(TAG, "restartedWithData = "+_restartedWithData);
		
		if (_restartedWithData) {
			// Reset first, so the kept data is shown only once.
			_restartedWithData = false;
			setContents();
			showData(); // need to show the data that we kept
		} else if (processParams()) {
			try {
				// With no extras the NullPointerException is swallowed and params keeps its
				// current value.
				params = (ScreenParams) getIntent().getExtras().get(SCREENPARAMS);
			} catch (NullPointerException e) {}
			
			getProcessParamsTask().execute();
		} else {
			setContents();
		}
    }
    
    @Override
    protected boolean needsStaticData() {
    	return false;
    }
    
    /**
     * indicates whether the screen fetches its data through {@link #getConnector()} before
     * showing it (true), or sets its contents right away (false).
     * 
     * Default implementation returns true.
     */
    protected boolean processParams() {
    	return true;
    }
    
    @Override
    protected boolean shouldSetContent() {
    	// Inverted so that ContentScreen.onCreate sets the frame only for screens that skip the
    	// fetch; fetching screens call setContents from the task instead.
    	return !processParams();
    }
	
    protected abstract void setContents();
    protected abstract void showData();
    protected abstract void showData(Object data);	
	    
    protected abstract void performAdditionalChoresAfterFetch();
	    
	protected abstract ServletConnector getConnector();
}
