/*
 * Resolves the field references in a formula sentence to UI components among the direct children
 * of a LinearLayout, returning a table keyed like "[TABLE.FIELD]". EvalSentence stores the layout
 * in a static field. SentenceFunction then collects bracketed references through ReplaceValue and
 * peels off sum(...), count(...) and "|=|" parts, each time letting ParamAnalize fill the static
 * param array. Both static fields are shared by every call, so buscarComponente(String) needs the
 * layout set first, either by EvalSentence or by the three-argument overload.
 */
package ar.com.branonix.core.db.storage.validator;

import android.view.View;
import android.widget.LinearLayout;

import ar.com.branonix.core.ui.custom.component.IComponent;
import ar.com.branonix.core.util.DkStringTokenizer;
import ar.com.branonix.core.util.DkStringUtil;

import java.util.Hashtable;

public class SentenceManagerScreen {
	private static LinearLayout _linearlayout;
	/**
	 * Tokens of the last parsed part, written by ParamAnalize or the "|=|" branch and read in the
	 * loop of SentenceFunction; it is reset to null after each match so that the loop can end.
	 */
	private static String [] param = null ;
	private static String TIPO_FORMULA = "f";
	private static String TIPO_CARRY = "c";
	private static String TIPO_VACIA = "";
	
	/**
	 * Returns null when no component is found or when parsing throws, since the exception is only
	 * printed.
	 */
	public static Hashtable EvalSentence(String sentence,String alias,Hashtable carry,LinearLayout linearlayout) {
		
		_linearlayout = linearlayout;
		tipoSentence(sentence,carry);
		Hashtable ecuacion = null;
		try {
				ecuacion = SentenceFunction(sentence, alias, carry);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ecuacion;
	}
	/**
	 * Classifies the sentence: empty for null or zero length, formula when the trimmed text begins
	 * with "=", carry when a carry table is given, empty when it holds "[", otherwise the sentence
	 * itself.
	 */
	private static String tipoSentence(String sentence,Hashtable carry) {
		if (sentence ==null)
			return TIPO_VACIA;
		else if (sentence.length()<1)
		return TIPO_VACIA;
		try {
			if(sentence.trim().startsWith("="))
				return TIPO_FORMULA; 
			else if (carry != null)
				return TIPO_CARRY;
			else {
				if (sentence.indexOf("[") != -1)
					return TIPO_VACIA;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TIPO_VACIA;
		}
		return sentence;
	};
	protected static Hashtable SentenceFunction(String sentence,String alias,Hashtable carry) throws Exception{
		boolean quit = false;
		param = null;
		/** PRIMERO: reemplazo [x1], [x2]...	 */
		Hashtable ecuacion = ReplaceValue(sentence,alias,carry);
		String idcampo = "";
		while	(!quit) { 
			String replace = "";
			int pos = sentence.toLowerCase().indexOf("sum");
			if (pos!= -1){
				replace = ParamAnalize(pos,sentence);
				// param[0] es la tabla y param [1] es el campo
				if (!param[0].toUpperCase().equalsIgnoreCase(alias)){	//veo si el primer alias es iqual a hijo
					idcampo = param[0];
				}else{
					idcampo= param[1];
				}
			}
			// A count( match in the same pass overrides the replace text and id taken from sum(.
			pos = sentence.toLowerCase().indexOf("count");
			if (pos!=-1){
				replace = ParamAnalize(pos,sentence);
				
				if (!param[0].toUpperCase().equalsIgnoreCase(alias)){	//veo si el primer alias es iqual a hijo
					idcampo = param[0];
				}else{
					idcampo= param[1];
				}
			}
			pos = sentence.toLowerCase().indexOf("promedio");
			if (pos!=-1){
				
				replace = sentence;
			}
			pos = sentence.toLowerCase().indexOf("|=|");	//Alias.campo COMPLETO
			if(pos!=-1){
				replace = sentence.substring(0, pos).trim();
				if (!replace.equalsIgnoreCase("")) {
						param = new String[2];
						param[0] = alias;
						param[1] = replace;
						idcampo = replace;
				}
			}			
			if ((param != null) && (param.length > 0)){
				IComponent item = buscarComponente(idcampo);
				
				idcampo = "[" + param[0] + (param.length > 1 ? "." + param[1] : "") + "]";
				if (item != null)
					ecuacion.put(idcampo, item);
					// The matched text is removed whether or not a component was found, so the
					// next pass does not match it again.
					sentence = DkStringUtil.reemplazar(sentence, replace, "", true);
					
					param = null;	//params es global
					idcampo = null;
					
			}else{
				quit = true;
			}
		}
		
		/**
		 * Cuando hay error, porque no encontro el campo, o sea que sentence viene alg raro 
		 */
		if (ecuacion.size()==0){
			ecuacion = null;
		}
		return ecuacion;
	}
	protected static Hashtable ReplaceValue(String sentence,String alias,Hashtable carry) {

		String result = sentence;
		Hashtable ecuacion = new Hashtable();
		while (true) {
			int indexI = result.indexOf("[");
			if (indexI == -1)
				break;
			int indexF = result.indexOf("]");
			// corchete sin cerrar: no hay ecuacion
			if (indexF == -1)
				return null;
			String value;
			// Takes from the first "[" through the first "]", brackets included.
			String sub = result.substring(indexI, (indexF + 1 - indexI + indexI));
			value = DkStringUtil.reemplazar(DkStringUtil.reemplazar(sub, "[",
					"", false), "]", "", false);
			
			DkStringTokenizer dks = new DkStringTokenizer(value.toUpperCase(),'.');
			String [] s;
			s = dks.getAllTokens();
			if (s.length == 2){
			
				// For [hijo.importe] with alias HIJO, the tokens are HIJO and IMPORTE, so IMPORTE
				// is looked up; when the table name differs from the alias, the first token is
				// looked up instead.
				if (s[0].toUpperCase().equals(alias.toUpperCase())){/** idtabla */
					IComponent item = buscarComponente(s[1].toUpperCase());	/** campo valor */
					/**
					 * Le concateno un [] por las dudas que el campo concatene el x
					 */
					
					String idcampo = "[" + s[0] + "." + s[1] + "]";
					
					if (item != null){
						ecuacion.put(idcampo, item);
					}
					result = DkStringUtil.reemplazar(result, sub, "", true);
				}else{
					IComponent item = buscarComponente(s[0].toUpperCase());
					/**
					 * Le concateno un [] por las dudas que el campo concatene el x
					 */
					
					String idcampo = "[" + s[0] + "." + s[1] + "]";
					
					if (item != null){
						ecuacion.put(idcampo, item);
					}
					result = DkStringUtil.reemplazar(result, sub, "", true);
				}
					
			}else{
				// sin formato tabla.campo: se descarta para seguir con el resto
				result = DkStringUtil.reemplazar(result, sub, "", true);
			}
				
		}
		return ecuacion;
	}
	
	/**
	 * Returns a one-entry table keyed "[tablaname.campo]", or null when no child matches.
	 */
	protected static Hashtable buscarComponente(LinearLayout linearlayout,String tablaname,String campo) {
		_linearlayout = linearlayout;
		IComponent item = buscarComponente(campo);
		Hashtable ht = null;
		if (item!= null){
			ht = new Hashtable();
			ht.put("[" + tablaname + "." + campo + "]", item);
		}
		return ht;
	}
	
	/**
	 * Checks only the direct children of the stored layout and returns the first IComponent whose
	 * id matches ignoring case, or null.
	 */
	protected static IComponent buscarComponente(String campo) {
		
		for (int j = 0;j< _linearlayout.getChildCount();j++){
			View item = _linearlayout.getChildAt(j);
			if ((item instanceof IComponent)){
				if (((IComponent)item).getDkId().equalsIgnoreCase(campo)){
					return (IComponent)item;
				}
			}
		}
		return null;
	};
	
	/**
	 * For "x+sum(T,C)" and pos 2, "(" is at 5 and ")" at 9, so the text between them is "T,C",
	 * param becomes its comma tokens and "sum(T,C)" is returned.
	 */
	public static String  ParamAnalize(int pos,String sentence) {
		int finoperacion = sentence.indexOf(")",pos) + 1;
		int y = sentence.indexOf("(",pos) + 1;
		String value = sentence.substring(y, (finoperacion-y+y-1));
		DkStringTokenizer dks = new DkStringTokenizer(value,',');
		String [] parametros;
		parametros = dks.getAllTokens();
		param = parametros;
		return sentence.substring(pos, finoperacion);
	};
	
}
