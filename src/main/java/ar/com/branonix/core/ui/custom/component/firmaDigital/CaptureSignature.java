/*
 * Lets the user draw a signature on a custom view and returns it, as a base64 JPEG string, through
 * a static IFirma callback. A caller first runs getImagen, which stores the target, field id and
 * edit flag in static fields and then starts the activity. onCreate and the inner view read those
 * statics, so the activity only works after getImagen has run. The view loads any existing image
 * from iFirma.getData(), turns touch events into a Path, and on save renders its container, scales
 * and compresses it, hands the string to iFirma.setData and finishes.
 */
package ar.com.branonix.core.ui.custom.component.firmaDigital;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;

import java.io.ByteArrayOutputStream;

public class CaptureSignature extends AppCompatActivity {
	/**
	 * clave del extra con el id del campo que invoco la actividad
	 */
    private static final String ID = "ID";
    /**
     * Target set by getImagen and read both by the view constructor (to load data) and by save (to
     * return data).
     */
    private static IFirma iFirma;

	static String id_return;
    static boolean is_Edit;

	boolean is_draw = false;
	Button save;
	Button clear;
	Button b_return;
	LinearLayout mContent;
	signature mSignature;
	
	/**
	 * Entry point: the statics must be assigned before startActivity, because onCreate and the
	 * view constructor read them.
	 */
	public static void getImagen(IFirma iFirma,String id, boolean isEdit) {
        CaptureSignature.id_return = id;
        CaptureSignature.iFirma = iFirma;
        CaptureSignature.is_Edit = isEdit;

		// The activity is started from the application context stored under "APP_CONTEXT", which
		// is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
		Context contextapp = (Context) DkCoreContext
				.getInstance().getValueFromAppContext("APP_CONTEXT");
		Intent intent = new Intent(contextapp, CaptureSignature.class);
		intent.putExtra(CaptureSignature.ID, id_return);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		contextapp.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capturesignature);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(ID)) {
			id_return = extras.getString(ID);

		}
		save = (Button) findViewById(R.id.save);
		clear = (Button) findViewById(R.id.clear);
		b_return = (Button) findViewById(R.id.b_return);
		mContent = (LinearLayout) findViewById(R.id.mysignature);
		mSignature = new signature(this, null);
		mContent.addView(mSignature);
		save.setOnClickListener(onButtonClick);
		clear.setOnClickListener(onButtonClick);
		b_return.setOnClickListener(onButtonClick);
        // In read-only mode only the return button is left, so the image can be viewed but not
        // changed or sent back.
        if(!is_Edit){
            save.setVisibility(View.GONE);
            clear.setVisibility(View.GONE);
            b_return.setVisibility(View.VISIBLE);
        }
	}

	View.OnClickListener onButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == clear) {
				// reset the capture canvas
				mSignature.clear();
			} else if (v == save) {
				// get bitmap and pass it back encoded in base64
				mSignature.save();
			} else if (v == b_return) {
				onBackPressed();
			}
		}
	};
	
	public class signature extends View {
		public static final int IMAGEN_ALTO = 600;
		public static final int IMAGEN_ANCHO = 800;
		/**
		 * Moves shorter than 4 px on both axes add no curve segment, which limits jitter and path
		 * size.
		 */
		private static final float TOUCH_TOLERANCE = 4;
		Paint paint = new Paint();
		Path path = new Path();
		float lastTouchX;
		float lastTouchY;
		final RectF dirtyRect = new RectF();
		static final float STROKE_WIDTH = 10f;
		static final float HALF_STROKE_WIDTH = STROKE_WIDTH / 2;
		private Bitmap mutableBitmap;
		public signature(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(STROKE_WIDTH);
			
			// Existing data is read as a base64 string; null leaves the canvas empty.
			loader((String) iFirma.getData());
			
		}

		public void clear() {
			mutableBitmap = null;
			path.reset();
			invalidate();
			is_draw = false;
		}

		public void save() {
			if (is_draw) {
				Log.d("DKCORE", "isdraw" + is_draw);
			}
			// The bitmap takes the container's current size, so save relies on the layout having
			// been measured; the background, or else white, is painted first so the JPEG has no
			// transparent areas.
			Bitmap returnedBitmap = Bitmap.createBitmap(mContent.getWidth(),
					mContent.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(returnedBitmap);
			Drawable bgDrawable = mContent.getBackground();
			if (bgDrawable != null) {
				bgDrawable.draw(canvas);
			} else {
				canvas.drawColor(Color.WHITE);
			}
			mContent.draw(canvas);
			// Portrait captures become 600 wide by 800 high, others 800 by 600; for example a
			// 1080x700 container becomes 800x600, so the aspect ratio is not kept.
			returnedBitmap = reducirImage(returnedBitmap, IMAGEN_ALTO, IMAGEN_ANCHO);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 50 keeps the string small; NO_WRAP gives a single-line base64 string.
			returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			byte[] byteArray = baos.toByteArray();
			String base64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
			iFirma.setData(base64);
			CaptureSignature.this.finish();
		}
		
		private Bitmap reducirImage (Bitmap imageReturned, int alto, int ancho){
			if (imageReturned != null) {
				if (imageReturned.getWidth() < imageReturned.getHeight()) {
					imageReturned = Bitmap.createScaledBitmap(imageReturned, alto, ancho, true);
					
				} else {
					imageReturned = Bitmap.createScaledBitmap(imageReturned, ancho, alto, true);
				}
			}
			return imageReturned;
		}
		
		public Bitmap loader(String data) {
			if (data != null) {
				Bitmap bitmap = decodeBase64(data);
				mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				return mutableBitmap;
			} 
			return null;
		}
		
		public String encodeTobase64(Bitmap image) {
			Bitmap immagex = image;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			Log.e("DKCORE", imageEncoded);
			return imageEncoded;
		}
		
		public Bitmap decodeBase64(String input) {
			byte[] decodedByte = Base64.decode(input, 0);
			return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// A loaded image is drawn on a gray fill at the origin, and new strokes are drawn over
			// it.
			if(mutableBitmap != null){
				canvas.drawColor(0xffaaaaaa);
				canvas.drawBitmap(mutableBitmap, 0, 0, paint);
			}
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float eventX = event.getX();
			float eventY = event.getY();
			is_draw = true;
			switch (event.getAction()) {
			// Returning true on DOWN lets this view receive the MOVE and UP events of the same
			// gesture.
			case MotionEvent.ACTION_DOWN:
				path.moveTo(eventX, eventY);
				lastTouchX = eventX;
				lastTouchY = eventY;
				return true;

			case MotionEvent.ACTION_UP:
				path.lineTo(eventX, eventY);
				break;

			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(eventX - lastTouchX);
				float dy = Math.abs(eventY - lastTouchY);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					// Curves through the midpoint: last (10,10), event (20,14) gives dx=10, so the
					// segment ends at (15,12).
					path.quadTo(lastTouchX, lastTouchY, (lastTouchX + eventX) / 2, (lastTouchY + eventY) / 2);
					lastTouchX = eventX;
					lastTouchY = eventY;
				}
				break;
				
			}
			invalidate();
			return true;
		}
	}
}
