package ar.com.branonix.core.ui.custom.component.firmaDigital;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.ui.custom.component.IComponent;
import ar.com.branonix.core.ui.custom.component.camara.ActivityFullScreen;
import ar.com.branonix.core.util.DkDateUtil;
import ar.com.branonix.core.util.ImagenUtils;

import java.util.Date;
import java.util.Vector;

/**
 * Button that shows the signature thumbnail and keeps the first image it received, so a later load
 * can be undone.
 */
public class BtnFirmaDigital extends Button implements IFirma,IComponent {

	/**
	 * Indica si el campo es modificable
	 */
	private boolean isModificable = false;
	private Bitmap thumbnail;
	/**
	 * Contendra la entidad
	 */
	private String entidad;
	/**
	 * Contendra el id segun la entidad
	 */
	private String dkId;
	/**
	 * Imagen actual
	 */

	private DKImageBO imageBOActual;

	/**
	 * id del registro contenedor
	 */
	private String idRegistro;

	/**
	 * Imagen vieja, si es que se reemplazo por una nueva
	 */
	private DKImageBO imageBOViejo;

	/**
	 * Controlo el estado
	 */

	private ESTADO_HISTORIAL estadoHistorial = ESTADO_HISTORIAL.INICIO;

	/**
	 * Indica si el campo es requerido u opcional
	 */
	private boolean isRequerido = false;

	/**
	 * Mantiene informacion del campo a notificar si se genero algun cambio
	 */
	private Vector campoNotificar = null;

	/**
	 * INICIO lasts until the first setFirma call; after that imageBOViejo never changes.
	 */
	private enum ESTADO_HISTORIAL {
		INICIO, IMAGEN_SETEADA,
	}

	private Context mycontext;

	@SuppressWarnings("deprecation")
	public
	BtnFirmaDigital(Context context, String entidad,
					String titulo, String dkId,boolean isModificable,String idRegistro) {
		super(context);
		mycontext=context;
		this.entidad = entidad;
		this.dkId = dkId;
		this.idRegistro = idRegistro;
		this.isModificable = isModificable;
		this.setGravity(Gravity.CLIP_VERTICAL | Gravity.CENTER_VERTICAL);
		this.setText(titulo);
		// Runs before any image is set, so the button starts with the default signature drawable.
		this.setThumbnail();

		// click corto = capturar firma o mostrar imagen
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Editable fields open the capture screen; read-only fields only show the current
				// image.
				if(isModificable()){
					openDrawer();
				}else{
					mostrarImagen();
				}
			}
		});

		// click largo
		this.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (isModificable()) {
					menuContextual();
				} else {
					mostrarImagen();
				}
				// Returning true consumes the long press, so the short-click listener does not
				// also fire.
				return true;
			}
		});
	}

	private void openDrawer(){
		CaptureSignature.getImagen(this,dkId,isModificable);
	}

	/** Me permite cancelar la carga de la imagen */
	public void cancelarCarga() {
		this.deshacerCarga();
	}

	private boolean isModificable() {
		return this.isModificable;
	}

	/**
	 * encargado de setear la imagen actual
	 * 
	 * @param imageBOparam
	 */
	public void setFirma(DKImageBO imageBOparam) {

		// si es la primera imagen seteada (esta es la vieja)
		if (this.estadoHistorial == ESTADO_HISTORIAL.INICIO) {
			// Only the first image ever set becomes the old one. Later calls replace just the
			// current image, so undo always returns to this first value.
			this.estadoHistorial = ESTADO_HISTORIAL.IMAGEN_SETEADA;
			this.imageBOViejo = imageBOparam;
			this.imageBOActual = imageBOparam;
		} else {
			this.imageBOActual = imageBOparam;
		}
		// Runs on every set and throws if a non-deleted image has no thumbnail.
		this.setThumbnail();
	}

	public DKImageBO getFirma() {
		return this.imageBOActual;
	}

	/** tipo de menu flotante */
	private void menuContextual() {

		// --------------------------------------------------
		// ---------- Inicializo las opciones del menu-------
		// -------------------------------------------------
		final CharSequence[] items = new CharSequence[4];
		// Order must match the switch below: 0 shows, 1 clears, 2 captures a new one. Item 3
		// (cancel) falls to default and only closes the dialog.
		items[0] = getResources().getString(R.string.s_btnphoto_verImagen);
		items[1] = getResources().getString(R.string.s_btnphoto_limpiarImagen);
		items[2] = getResources().getString(R.string.s_btnphoto_nuevaImagen);
		items[3] = getResources().getString(R.string.s_btnphoto_cancelar);

		// ----------------------------------------------
		// Creamos el constructor del cuadro de dialogo
		// ----------------------------------------------
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getResources().getString(R.string.s_btnphoto_tituloImagen));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {
				// mostrar imagen
				case 0: {
					mostrarImagen();
					break;
				}
				// limpiar imagen
				case 1: {
					limpiarImagen();
					break;
				}

				// Nueva imagen
				case 2: {
					openDrawer();
					break;
				}

				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/** limpia la imagen marcandola como borrada */
	public void limpiarImagen() {
		// The image is replaced by an empty one flagged for deletion rather than by null. That
		// records the removal, and mostrarImagen treats it as no image.
		DKImageBO imageBOTemp = new DKImageBO();
		// seteo el estado como borrado
		imageBOTemp.setBorrar(true);
		this.setFirma(imageBOTemp);
	}

	private void mostrarImagen() {

		// Both a null image and one flagged for deletion count as no image.
		if (this.imageBOActual == null || this.imageBOActual.isBorrar()) {
			Toast.makeText(mycontext,
					R.string.s_btnphoto_noImagen, Toast.LENGTH_SHORT)
					.show();
		} else {

			// The constructor context is cast to Activity here, so the button must be built with
			// an Activity context.
			Intent intent = new Intent((Activity) mycontext,
					ActivityFullScreen.class);
			intent.putExtra("PATH", this.imageBOActual.getNombreArchivo());
            ((Activity) mycontext).startActivity(intent);
		}
	}

	public void setFirmaTomada(String imagenBase64) {
		// Null input leaves the current image unchanged.
		if (imagenBase64 == null) {
			return;
		} else {
			DKImageBO tempImageBO = new DKImageBO();
			getBitMapReduce(imagenBase64, tempImageBO);
			// The capture time is stored as an ISO 8601 string.
			tempImageBO.setFecha(DkDateUtil.fromDateToISO8601(new Date()));
			tempImageBO.setMime("image/jpeg");
			tempImageBO.setBorrar(false);
			// seteo imagen
			this.setFirma(tempImageBO);
		}
		return;
	}

	/**
	 * encargado de no pedir tanta memoria reduciendo el tamaño
	 * 
	 * @param imagenBase64
	 * @param imageBO
	 */
	private void getBitMapReduce(String imagenBase64, DKImageBO imageBO) {
		// primero disminuyo la imagen
		String base64Reducida = ImagenUtils.reducirImagen(imagenBase64);
		// luego pasa la imagen reducida a un mapa de bits para obtener sus medidas
		Bitmap tempImage = ImagenUtils.base64ToBitmap(base64Reducida);
		imageBO.setSource(ImagenUtils.reducirImagen(imagenBase64));
		// Dimensions come from the decoded reduced image. The bitmap is released right after,
		// since only its size is kept.
		imageBO.setAlto(tempImage.getHeight());
		imageBO.setAncho(tempImage.getWidth());
		imageBO.setField(this.dkId);
		imageBO.setId(idRegistro);
		imageBO.setMime("image/jpeg");
		ImagenUtils.liberarBitMap(tempImage);
	}

	/**
	 * encargado de setear la imagen como thumbnail en el boton
	 */
	@SuppressWarnings("deprecation")
    private void setThumbnail() {

		// imagen ok
		if (this.imageBOActual != null && !this.imageBOActual.isBorrar()) {
			 // A non-deleted image must supply a thumbnail; without one the button throws instead
			 // of drawing nothing.
			 this.thumbnail = this.imageBOActual.getThumbnail();
             if (this.thumbnail == null) { throw new IllegalStateException(
						"No se pudo recuperar la imagen en miniatura desde el path :"
								+ imageBOActual.getNombreArchivoThumbnail() + "para la entidad/campo " + entidad + "/" + dkId); }; 

			// no tiene imagen, seteo valor por defecto
		} else {
			// Default drawable, used when there is no image or it was cleared.
			this.thumbnail = BitmapFactory.decodeResource(getResources(),R.drawable.firma);
		}

		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
				this.thumbnail);
		// The thumbnail is placed to the right of the text.
		this.setCompoundDrawablesWithIntrinsicBounds(null,null,bitmapDrawable,null);
	}

	/**
	 * encargado de deshacer la operación de carga
	 */
	private void deshacerCarga() {

		// Before any image has been set there is nothing to restore, so this does nothing.
		if (ESTADO_HISTORIAL.IMAGEN_SETEADA == this.estadoHistorial) {
			this.imageBOActual = this.imageBOViejo;
			// actualizo el thumbnail
			this.setThumbnail();

		}

	}

	@Override
	public void setData(Object data) {
		// A String is a freshly captured base64 signature. Anything else is cast to DKImageBO:
		// null passes through to setFirma, and any other type throws ClassCastException.
		if(data instanceof String){
			this.setFirmaTomada((String)data);
		}
		else{
			this.setFirma((DKImageBO)data);
		}
	}

	@Override
	public Object getData() {
		// Returns the base64 source, the form CaptureSignature loads back onto the canvas.
		return this.imageBOActual !=null ? this.imageBOActual.getSource() : null;
	}

	@Override
	public String getDkId() {
		return this.dkId;
	}

	@Override
	public void setDkId(String id) {
		this.dkId=id;

	}

	@Override
	public void setDkValor(Object value) {
			this.setFirma((DKImageBO) value);
	}

	@Override
	public Object getDkValor() {
		return this.getFirma();
	}

	@Override
	public void setRequerido(boolean value) {
		this.isRequerido = value;
		
	}

	@Override
	public boolean isRequerido() {
		return this.isRequerido;
	}

	@Override
	public Vector getEventoNotificar() {
		return this.campoNotificar;
	}

	@Override
	public void setEventoNotificar(Vector nombrecampo) {
		this.campoNotificar = nombrecampo;
	}
}
