/*
 * Checks one record, a Hashtable of field id to value, against a structure map that holds a
 * Hashtable of properties for each field id: data type, required flag, decimal count, range and
 * code list. validarRegistro walks every field of the structure, clears mensajeError and calls
 * validar. validar first checks that the field is described, then applies the required rule, then
 * the type rule. Each failing check writes its message key into mensajeError, and validarRegistro
 * then records it. Because that message lives in an instance field, one instance must not validate
 * two records at the same time.
 */
package ar.com.branonix.core.db.storage.validator;

import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.ErrorKey;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.util.BitConverter;
import ar.com.branonix.core.util.DkStringTokenizer;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DKValidateData
{
	String 	entidad = null;
	Vector 	estructura = null;
	
	Hashtable nuevaEstructura = new Hashtable();
	String mensajeError = null;

	public DKValidateData(String entidad, Hashtable estructura)
	{
		this.entidad = entidad;
		this.nuevaEstructura = estructura;
	}

	/**
	 * Returns a map of field id to message key for the failing fields, or null when all fields
	 * pass; it never returns an empty map. Record entries whose key is not in the structure are
	 * never examined, because only structure keys are iterated.
	 */
	public Hashtable validarRegistro(Hashtable campos)
	{
		Hashtable errores = new Hashtable();
		
		Enumeration claves = this.nuevaEstructura.keys();
		while(claves.hasMoreElements())
		{
			String key = (String)claves.nextElement();
			mensajeError = null;
			Object value = campos.get(key);
			if(!this.validar(key,value))
			{
				errores.put(key,mensajeError==null?"Error inesperado":mensajeError);
			}
		}

		if(errores.size()<=0) errores=null;
		return errores;
	}
	
	/**
	 * The type check runs only when the required check passes, so an empty required field reports
	 * the required message and not a type error.
	 */
	private boolean validar(String idCampo, Object valorCampo)
	{
		boolean valido = true;
		
		Hashtable estru = (Hashtable)this.nuevaEstructura.get(idCampo);

		if(estru==null)
		{
			valido = false;
			this.mensajeError=ErrorKey.CAMPO_NOEXISTE;
		}
		else 
		{
			valido = validaRequerido(idCampo, valorCampo);
			if(valido) valido = validaTipoDato(idCampo, valorCampo);
		}
		
		return valido;
	}
	
	private boolean validaTipoDato(String idCampo, Object valorCampo) 
	{
		boolean valido = true;
		
		Hashtable estru = (Hashtable)this.nuevaEstructura.get(idCampo);
	    String tipoDato = (String)estru.get(DKDBConstantes.ESTRUCTURA_TIPODATO);

		if((valorCampo!=null && !valorCampo.equals("")))
		{
			// Si no es requerido y viene vacio no lo validamos
			
			if(tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_STRING))
			{
				
			}
			else
			if(tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_NUMERICO))
			{
				// Any exception in this block ends as CAMPO_TIPODATO_N. That covers a value that
				// is not a String, a value that is not a number, and a decimal-count or range
				// property that will not parse inside the helpers.
				try
				{
					String num = (String)valorCampo;
					Double.parseDouble(num);
					valido = validaDecimalCount(idCampo, num);
					if(valido) valido = validaRango(idCampo, num);
				}
				catch(Exception e)
				{
					this.mensajeError=ErrorKey.CAMPO_TIPODATO_N;
					valido=false;
				}
			}
			else
			if(tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_LOGICO))
			{
				// The accepted forms, with case ignored, are true, false, 1 and 0.
				String valor = (String)valorCampo;
				if(!valor.equalsIgnoreCase("true") &&
					!valor.equalsIgnoreCase("false") &&
					!valor.equalsIgnoreCase("1") &&
					!valor.equalsIgnoreCase("0"))
				{
					this.mensajeError=ErrorKey.CAMPO_TIPODATO_L;
					valido=false;
				}
			}
			else
			if(tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_DATE_TIME))
			{
				String valor = (String)valorCampo;
				if(!validaDate(valor))
				{
					this.mensajeError=ErrorKey.CAMPO_TIPODATO_D;
					valido=false;
				}
			}
			if(tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_LISTADEDATOS))
			{
				String valor = (String)valorCampo;
				if(!validarLista(idCampo,valor))
				{
					this.mensajeError=ErrorKey.CAMPO_TIPODATO_F;
					valido=false;
				}
			}
			if(tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FIRMADIG))
			{
				
			}
			if(tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO))
			{
				
			}
			if(tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FORENKEY))
			{
				String valor = (String)valorCampo;
				
				if(!validarForenKey(idCampo,valor))
				{
					this.mensajeError=ErrorKey.CAMPO_TIPODATO_T;
					valido=false;
				}
			}
		}
		
		return valido;
	}
	
	/**
	 * The value is valid only when the table related to this field holds a row whose primary key
	 * equals the value. A DKDBException during the lookup counts as invalid.
	 */
	private boolean validarForenKey(String idCampo, String valor) 
	{
		boolean valido = false;
		
		try {
			String tablaRel = new DKCrudRealManager().findTablaRelacionada(this.entidad,idCampo);
			Vector v = new DKCrudRealManager().findByPKey(tablaRel,valor);
			if(v!=null && !v.isEmpty()) 
				valido = true;
		} catch (DKDBException e) {
			
		}
		
		return valido;
	}

	
	/**
	 * The code list is a single String of codes separated by '|', and the value must match one
	 * code with case ignored: with "A|B|C", "b" passes and "D" fails. A tokenizer failure becomes
	 * an IllegalArgumentException that escapes validarRegistro.
	 */
	private boolean validarLista(String idCampo, String valor) 
	{
		Hashtable estru = (Hashtable)this.nuevaEstructura.get(idCampo);
		String listaCodigos = (String)estru.get(DKDBConstantes.ESTRUCTURA_LISTCODE);

		DkStringTokenizer dks = new DkStringTokenizer(listaCodigos,'|');
		
		try
		{
			while(dks.hasMoreTokens())
			{
				String codigo = dks.nextToken();
				if(codigo.equalsIgnoreCase(valor))
					return true;
			}
		}
		catch(Exception e1)
		{
			throw new IllegalArgumentException("sched.error.convert.string_no_valido");
		}

		return false;
	}

	private boolean validaDate(String fecha) 
	{
		Calendar c = BitConverter.convertFixDateStringtoCal(fecha,true);
		if(c==null)
			return false;
		
		return true;
	}

	/**
	 * The allowed length is the digits of the integer part, plus one for the decimal point, plus
	 * the decimal count. With 2 decimals, "12.345" is longer than 2+1+2=5 and is rejected, while
	 * "12.34" is accepted. A decimal count of 0 turns the check off.
	 */
	private boolean validaDecimalCount(String idCampo, String valorCampo) 
	{
		boolean valido = true;
		
		Hashtable estru = (Hashtable)this.nuevaEstructura.get(idCampo);
		String decimales = (String)estru.get(DKDBConstantes.ESTRUCTURA_DECIMALCOUNT);
		int parteEntera = new Double(Double.parseDouble(valorCampo)).intValue();
		int largoParteEntera = (""+parteEntera).length();
		
		int cantDecimal = Integer.parseInt(decimales);
		
		if(cantDecimal>0 && largoParteEntera + cantDecimal+1<valorCampo.length())
		{
			this.mensajeError=ErrorKey.CAMPO_DECIMALCOUNT;
			valido=false;
		}
		
		return valido;
		
	}

	/**
	 * A missing ESTRUCTURA_REQUER property makes this throw NullPointerException.
	 */
	public boolean isRequerido(String idCampo)
	{
		Hashtable estru = (Hashtable)this.nuevaEstructura.get(idCampo);
		return ((String)estru.get(DKDBConstantes.ESTRUCTURA_REQUER)).equalsIgnoreCase("true");
	}
	
	/**
	 * Two kinds of field return true at once when their semiconstant exists with the value
	 * "false": required photo or signature fields, and fields whose id starts with the GPS prefix.
	 * Otherwise a required field fails on null or on the empty string.
	 */
	private boolean validaRequerido(String idCampo, Object valorCampo)
	{
		boolean valido = true;
		
		String msj = ErrorKey.CAMPO_REQUERIDO;
		
		Hashtable estru = (Hashtable)this.nuevaEstructura.get(idCampo);
		
		String tipoDato = (String)estru.get(DKDBConstantes.ESTRUCTURA_TIPODATO);
		
		if(isRequerido(idCampo) && (tipoDato.equals(DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO) || tipoDato.equals(DKDBConstantes.ESTRUCTURA_TIPODATO_FIRMADIG)))
		{
			// Semiconstante para saltar la validacion
			SemiConsBO semi = new DkSemiconstManager().getSemiContsBO("SKIP_PHOTO_VALIDATION");
			
			if(semi!=null)
			{
				if(semi.getValor().equals("false"))
					return true;
			}
		}
		
		// Campo de GPS: segun la semiconstante no se chequea el valor.
		if(idCampo.startsWith(DKDBConstantes.PREF_GPS))
		{
			// Semiconstante para saltar la validacion
			SemiConsBO semi = new DkSemiconstManager().getSemiContsBO("SKIP_GPS_VALIDATION");
			
			if(semi!=null)
			{
				if(semi.getValor().equals("false"))
					return true;
			}
		}

		if(isRequerido(idCampo))
		{
			if(valorCampo==null)
			{
				this.mensajeError=msj;
				valido=false;
			}
			else
			if(valorCampo.equals(""))
			{
				this.mensajeError=msj;
				valido=false;
			}
		}
		
		return valido;
	}
	
	/**
	 * Equal min and max, such as both "0", mean the field has no range. Otherwise both bounds are
	 * inclusive: with 1 and 10, the values 1 and 10 pass and 10.5 fails.
	 */
	private boolean validaRango(String idCampo, String valorCampo) 
	{
		boolean valido = true;
		
		Hashtable estru = (Hashtable)this.nuevaEstructura.get(idCampo);
		String valorMin = (String)estru.get(DKDBConstantes.ESTRUCTURA_RANGEMIN);
		String valorMax = (String)estru.get(DKDBConstantes.ESTRUCTURA_RANGEMAX);
		if(valorMin.equals(valorMax)) return true;
		
		if(!(Double.parseDouble(valorMin)<=Double.parseDouble(valorCampo) && Double.parseDouble(valorMax)>=Double.parseDouble(valorCampo)))
		{
			this.mensajeError=ErrorKey.CAMPO_RANGO;
			valido=false;
		}
		
		return valido;
		
	}
	
}
