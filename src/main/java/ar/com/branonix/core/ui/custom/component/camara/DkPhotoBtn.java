/*
 * A form button that holds one image value as a DKImageBO and receives images from ActivityImagen
 * through IImagen. When editable, a tap asks for a new image and a long tap opens a menu to view,
 * clear or replace it; when not editable, both show the image. setPhotoTomada scales the chosen
 * file, stores it base64-encoded in a new DKImageBO and passes it to setPhoto. setPhoto remembers
 * the first value for undo and mirrors the image on an optional ImageView, and the IComponent
 * value methods map onto setPhoto and getPhoto.
 */
package ar.com.branonix.core.ui.custom.component.camara;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.ui.custom.component.IComponent;
import ar.com.branonix.core.util.DkDateUtil;
import ar.com.branonix.core.util.FileUtil;
import ar.com.branonix.core.util.ImagenUtils;

import java.io.File;
import java.util.Date;
import java.util.Vector;

public class DkPhotoBtn extends AppCompatButton implements IImagen, IComponent {
	/**
	 * INICIO until the first setPhoto call; after that IMAGEN_SETEADA.
	 */
	private enum ESTADO_HISTORIAL {
		INICIO, IMAGEN_SETEADA
	}

	private boolean isRequerido = false;
	private boolean isModificable = false;
	private boolean showGalery = false;

	/**
	 * Value given to the first setPhoto call, which is restored by deshacerCarga.
	 */
	private DKImageBO imageBOViejo;
	private DKImageBO imageBOActual;
	private Context mycontext;
	private String dkId;
	private String entidad;
	private String idRegistro;
	private Bitmap thumbnail;
	private Vector campoNotificar = null;
	private ESTADO_HISTORIAL estadoHistorial = ESTADO_HISTORIAL.INICIO; // Estado del DKImage.
	private ImageView componenteActivity;

	public DkPhotoBtn(Context context, String entidad, String titulo, String dkId, boolean isModificable, String idRegistro) {
		super(context);
		mycontext = context;
		this.entidad = entidad;
		this.dkId = dkId;
		this.idRegistro = idRegistro;
		this.isModificable = isModificable;
		setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_VERTICAL);
		setText(titulo);
		setThumbnail();
		// Read once here, so a later change to the USE_PHOTO_LIST semiconstant does not affect an
		// existing button.
		showGalery = isHabilitarUsoDeGaleria();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (isModificable()) {
					getImagen();
				} else {
					mostrarImagen();
				}
			}

		});
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (isModificable()) {
					menuContextual();
				} else {
					mostrarImagen();
				}
				return true;
			}
		});
	}

	public void cancelarCarga() {
		this.deshacerCarga();
	}

	private boolean isHabilitarUsoDeGaleria() {
		SemiConsBO scBO = new DkSemiconstManager().getSemiContsBO("USE_PHOTO_LIST");
		// A missing semiconstant means no gallery; the value is compared case-insensitively.
		return ((scBO != null) && (scBO.getValor().equalsIgnoreCase(DkCoreConstants.HABILITAR_GALERIA_FOTOS_1)));
	}

	private boolean isModificable() {
		return isModificable;
	}

	public void setPhoto(DKImageBO imageBOparam) {
		// The first call records the value, even null, as both the original and the current value,
		// so undo returns to it.
		if (estadoHistorial == ESTADO_HISTORIAL.INICIO) {
			estadoHistorial = ESTADO_HISTORIAL.IMAGEN_SETEADA;
			imageBOViejo = imageBOparam;
			imageBOActual = imageBOparam;
		} else {
			imageBOActual = imageBOparam;
		}

		// A value marked for deletion clears the preview. A source that fails to decode leaves the
		// preview as it was, and a null value changes nothing.
		if ((imageBOActual != null) && imageBOActual.isBorrar()) {
			if (getComponenteActivity() != null) {
				getComponenteActivity().setImageBitmap(null);
			}
		} else if ((imageBOActual != null) && (imageBOActual.getSource() != null)) {
			Bitmap bitmap = ImagenUtils.base64ToBitmap(imageBOActual.getSource());
			if (bitmap != null) {
				if (getComponenteActivity() != null) {
					getComponenteActivity().setImageBitmap(bitmap);
				}
			}
		}
	}

	public DKImageBO getPhoto() {
		return imageBOActual;
	}

	private void getImagen() {
		ActivityImagen.getImagen(this, dkId, showGalery);
	}

	private void menuContextual() {
		// The item order must match the switch below: 0 shows the image, 1 clears it, 2 asks for a
		// new one.
		final CharSequence[] items = { getResources().getString(R.string.s_btnphoto_verImagen), getResources().getString(R.string.s_btnphoto_limpiarImagen), getResources().getString(R.string.s_btnphoto_nuevaImagen) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getResources().getString(R.string.s_btnphoto_tituloImagen));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0: {
					mostrarImagen();
					break;
				}
				case 1: {
					limpiarImagen();
					break;
				}
				case 2: {
					getImagen();
					break;
				}
				}

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void limpiarImagen() {
		// Clearing stores an empty DKImageBO flagged for deletion rather than null, so getPhoto
		// reports an explicit removal.
		DKImageBO imageBOTemp = new DKImageBO();
		imageBOTemp.setBorrar(true);
		setPhoto(imageBOTemp);
	}

	private void mostrarImagen() {
		if (imageBOActual == null || imageBOActual.isBorrar()) {
			Toast.makeText(mycontext, R.string.s_btnphoto_noImagen, Toast.LENGTH_SHORT).show();
		} else {
			// The context must be an Activity for these casts. The file name goes to
			// ActivityFullScreen, which reads the file as base64 text.
			Intent intent = new Intent((Activity) mycontext, ActivityFullScreen.class);
			intent.putExtra(ActivityFullScreen.PATH, this.imageBOActual.getNombreArchivo());
			((Activity) mycontext).startActivity(intent);
		}
	}

	@Override
	public void setPhotoTomada(String pathoriginal, boolean isBorrar) {

		if (pathoriginal != null) {
			DKImageBO tempImageBO = new DKImageBO();

			// An unreadable file gives no image, and the previous photo stays.
			if (getBitMapReduce(pathoriginal, tempImageBO)) {
				// The capture time is stored as an ISO 8601 string.
				tempImageBO.setFecha(DkDateUtil.fromDateToISO8601(new Date()));
				tempImageBO.setMime(FileUtil.getMimeType(pathoriginal));
				tempImageBO.setBorrar(false);
				setPhoto(tempImageBO);
			}
		}

		// Deletion of the original runs even when the image could not be read.
		if (isBorrar) {
			new File(pathoriginal).delete();
		}
	}

	/**
	 * Fills field and record ids and MIME type even when reduction fails, but returns false then.
	 * On success the preview shows the reduced bitmap at once, before setPhoto decodes it again
	 * from base64.
	 */
	private boolean getBitMapReduce(String pathoriginal, DKImageBO imageBO) {

		Bitmap bitmap = ImagenUtils.reducirPorPixeles(pathoriginal);
		if (bitmap != null) {
			imageBO.setSource(ImagenUtils.bitmapToBase64(bitmap));
			imageBO.setAlto(bitmap.getHeight());
			imageBO.setAncho(bitmap.getWidth());
		}
		imageBO.setField(dkId);
		imageBO.setId(idRegistro);
		imageBO.setMime(FileUtil.getMimeType(pathoriginal));

		if (bitmap != null) {
			if (getComponenteActivity() != null) {
				getComponenteActivity().setImageBitmap(bitmap);
			}
		}
		return bitmap != null;
	}

	private void setThumbnail() {
		thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.pcamara);
		// Shows the camera icon as the button's right-hand drawable.
		setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(getResources(), thumbnail), null);
	}

	public Bitmap getThumbnail() {
		return ((thumbnail != null) ? thumbnail : null);
	}

	private void deshacerCarga() {
		// Has no effect before the first setPhoto; otherwise it restores the first value and
		// re-applies the camera icon.
		if (ESTADO_HISTORIAL.IMAGEN_SETEADA == estadoHistorial) {
			imageBOActual = imageBOViejo;
			setThumbnail();
		}
	}

	@Override
	public String getDkId() {
		return dkId;
	}

	@Override
	public void setDkId(String id) {
		this.dkId = id;
	}

	@Override
	public void setDkValor(Object value) {
		setPhoto((DKImageBO) value);
	}

	@Override
	public Object getDkValor() {
		return getPhoto();
	}

	@Override
	public void setRequerido(boolean value) {
		isRequerido = value;
	}

	@Override
	public boolean isRequerido() {
		return isRequerido;
	}

	@Override
	public Vector getEventoNotificar() {
		return this.campoNotificar;
	}

	@Override
	public void setEventoNotificar(Vector nombrecampo) {
		this.campoNotificar = nombrecampo;

	}

	/**
	 * Optional preview view; while null, no preview is updated.
	 */
	public ImageView getComponenteActivity() {
		return componenteActivity;
	}

	public void setComponenteActivity(ImageView componenteActivity) {
		this.componenteActivity = componenteActivity;
	}
}
