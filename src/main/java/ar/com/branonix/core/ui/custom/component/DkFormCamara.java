/*
 * An activity that asks the camera app to save a photo to a timestamp-named JPEG in a dkactas
 * folder on external storage. When the capture succeeds and the file exists, it returns the file's
 * path and the caller's dkId. It then finishes.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DkFormCamara extends AppCompatActivity{
	private String dkId;
	
	private static final int REQUEST_PHOTO = 1;
	private Intent intent=null;
	private Bitmap imageReturned = null;
	/**
	 * This timestamp names the photo file. It is saved and restored with the instance state, so an
	 * activity recreated while the camera is open reads the same file the camera was told to
	 * write.
	 */
	long date=System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (icicle != null)
			date = icicle.getLong("date", date);
		Bundle extras = getIntent().getExtras();    
        if(extras !=null)
        {
             dkId = extras.getString("dkId");
        }
		
        // The camera is launched only on first creation; a recreated activity just waits for the
        // pending result.
        if (icicle == null)
            getPhotoClick();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("date", date);
	}
	
	private void cerrate(){
		this.intent=null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode - identify the intent which code was processed
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			InputStream is = null;

			File file = getTempFile();
			try {
				is = new FileInputStream(file);
				file.getAbsolutePath();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// fall back to the Uri returned by the camera, if any
			if (is == null && data != null && data.getData() != null)
				try {
					Uri u = data.getData();
					is = this.getContentResolver().openInputStream(u);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			Intent myIntent=new Intent();
			myIntent.putExtra("dkId",dkId);//ponemos el id al bundle
			if(file.getAbsolutePath() != null)
			   myIntent.putExtra("path",file.getAbsolutePath());
			
			// The result carrying dkId and path is set only when the camera actually wrote the
			// file.
			if (file.exists())
				setResult(1,myIntent);
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		finish();
		cerrate();
	}

	private File getTempFile() {
		// With date 1000, for example, the file is dkactas/image1000.jpg under the external
		// storage root.
		return new File(
				Environment.getExternalStorageDirectory()+"/dkactas/", "image"+date+".jpg");

	}

	private void getPhotoClick() {
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full image to this file rather than return
		// it in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
		startActivityForResult(intent, REQUEST_PHOTO);
	}



	/**
	 * @return the imageReturned
	 */
	public Bitmap getImageReturned() {
		return imageReturned;
	}

	/**
	 * @param imageReturned the imageReturned to set
	 */
	public void setImageReturned(Bitmap imageReturned) {
		this.imageReturned = imageReturned;
	}
}
