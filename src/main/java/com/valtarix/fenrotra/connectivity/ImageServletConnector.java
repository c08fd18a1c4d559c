/*
 * Decodes a servlet response stream into an Android Bitmap, keeps it for getImage, and reports
 * success or failure with the bitmap to listeners; subclasses supply the image servlet name.
 */
package com.valtarix.fenrotra.connectivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

abstract public class ImageServletConnector extends ServletConnector {

	/** The image. */
	private Bitmap image = null;
	
	/**
	 * Reads an image from the input stream
	 */
	@Override
	protected void handleInputStream(InputStream inpStream) throws Exception {
		try {
			image = BitmapFactory.decodeStream(inpStream);
			// BitmapFactory.decodeStream returns null instead of throwing on undecodable data, so
			// null is turned into an exception to reach the error path.
			if (image == null) {
				throw new Exception("Image could not be decoded");
			}
		} catch (Exception ex) {
			super.showConnectionError(ex);
			super.notifyListeners(false, image);
			return;
		}
		Log.d(this.getClass().getName(), "Image created");
		notifyListeners(true, image);
	}
        
        public Bitmap getImage(){
                    return image;
        }
        
        /** 
	 * Gets the servlet name to be called
	 */
	abstract String getImageServletName();

}
