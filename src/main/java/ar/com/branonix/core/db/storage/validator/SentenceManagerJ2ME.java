/*
 * Evaluates small formula strings against a record held as a Hashtable of upper-case field names
 * to values. EvalSentence removes spaces, and ReplaceValue swaps each [TABLE.FIELD] reference for
 * a value taken from the current fields, the parent fields, or an external resolver.
 * SentenceFunction then replaces keyword calls such as compare(, sum(, count(, concat(, today( or
 * getgpslat( with their results, and may pass what is left to EvalMathJ2ME. ParamAnalize leaves
 * the arguments of the call it just parsed in the static param, and each branch reads them right
 * after. _screen picks the form resolver instead of the database one, but only while the Activity
 * overload runs; these static fields are shared by every evaluation in the process.
 */
package ar.com.branonix.core.db.storage.validator;

import android.app.Activity;
import android.util.Log;

import ar.com.branonix.core.auth.LoginService;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.tracking.LbsClientAdaptor;
import ar.com.branonix.core.tracking.PositionBO;
import ar.com.branonix.core.util.BitConverter;
import ar.com.branonix.core.util.DkMathUtil;
import ar.com.branonix.core.util.DkStringTokenizer;
import ar.com.branonix.core.util.DkStringUtil;
import ar.com.branonix.core.util.Session;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SentenceManagerJ2ME {
	
	/**
	 * Regex form of the literal "|+|", which separates several "field|=|value" assignments in one
	 * sentence; valor is the literal assignment marker and valor_split its regex form.
	 */
	public static final String separador_split			=	"\\|\\+\\|";
	public static final String valor					=	"|=|";
	public static final String valor_split				=	"\\|\\=\\|";
	
	//VALUES
	public static final String getvalue		=		"getvalue";
	public static final String beforevalue	=	"beforevalue";
	public static final String newguid	=	"newguid";

	//FUNCTIONS
    public static final String compare = "compare";
	public static final String today		=	"today";
	public static final String getuser		=	"getuser";
	public static final String sum		=	"sum";
	public static final String count		=	"count";
	public static final String concat		=	"concat";
	public static final String getgpsdate		=	"getgpsdate";
	/**
	 * These codes are only switch selectors for GetGpsPosition; any code not matched there, such
	 * as LBS_all, falls to the default branch that builds the full XML block.
	 */
	private static final int LBS_date = 104;
	public static final String getgpslat		=	"getgpslat";
	private static final int LBS_lat = 100;
	public static final String getgpslon		=	"getgpslon";
	private static final int LBS_lon = 101;
	public static final String getgpsalt		=	"getgpsalt";
	private static final int LBS_alt = 102;
	public static final String getgpscell		=	"getgpscell";
	private static final int LBS_cel = 103;
	public static final String getgpsposition		=	"getgpsposition";
	private static final int LBS_all = 105;
	public static final String promedio		=	"promedio";
	
	/**
	 * Tokens of the last call parsed by ParamAnalize, read by the branch that parsed them. The
	 * assignment branch also overwrites this with a three-slot array holding the table name and
	 * key.
	 */
	private static String[] param = null;
	private static boolean isBaseDatos = false;
	/**
	 * This is static and set only while an Activity overload runs. During that evaluation,
	 * references to other tables resolve through resolverFuncionByForm instead of the database.
	 */
	private static Activity _screen;
	
	/**
	 * Stores screen statically for the duration of this call only.
	 */
	public static String EvalSentence (String sentence, String tablename, Hashtable campos, Activity screen) {
		// A typed null picks the Hashtable overload; a bare null literal would be ambiguous
		// between the Hashtable and Activity overloads and would not compile.
		Hashtable ht = null;
		_screen = screen;
		try {
			return EvalSentence(sentence, tablename, campos, ht);
		} finally {
			_screen = null;
		}
	}
	
	public static String EvalSentence (String sentence) {
		// With null fields, a sentence not starting with "=" comes back unchanged if it has no "["
		// and as "" otherwise.
		return EvalSentence(sentence, "", null);
	}
	
	public static String EvalSentence (String sentence, String tablename, Hashtable campos) {
		Hashtable ht = null;
		return EvalSentence(sentence, tablename, campos, ht);
	}
	
	public static String EvalSentence (String sentence, String tablename, Hashtable campos, boolean isBD) {
		Hashtable ht = null;
		// The flag is static and not reset here, so it stays set for later calls that don't pass
		// it.
		isBaseDatos = isBD;
		return EvalSentence(sentence, tablename, campos, ht);
	}
	
	public static String EvalSentence (String sentence, String tabla, Hashtable campos, Hashtable campos_parent, String nombreCampo, boolean isBD) {
		isBaseDatos = isBD;
		return EvalSentence(sentence, tabla, campos, campos_parent, nombreCampo);
	}
	
	public static String EvalSentence (String sentence, String tablename, Hashtable campos, Hashtable campos_parent) {
		return EvalSentence(sentence, tablename, campos, campos_parent, null);
	}
	
	/**
	 * Example: "=[T.A]+[T.B]" with table "T" and fields {A:"2", B:"3"} becomes "=2+3" in
	 * ReplaceValue, loses its "=", and EvalMath returns "5.0". Any exception inside is swallowed
	 * and the result is "".
	 */
	public static String EvalSentence (String sentence, String tablename, Hashtable campos, Hashtable campos_parent, String nombreCampo) {
		
		String out = "";
		
		if ((sentence != null) && (sentence.length() >= 1)){
		    try {
		    	// All spaces go before any parsing, so function arguments and literal text lose
		    	// their inner spaces too.
		    	sentence = sentence.replace(" ", "");
		    	if (sentence.startsWith("=")) {
		    		//Si la primera letra es: "="
			    	out = SentenceFunction(sentence, tablename, campos, campos_parent, nombreCampo);
			    }
			    else {
			    	// No field table means references can't be resolved, so ReplaceValue is never
			    	// reached from here with null fields.
			    	if (campos == null) {

			    		if (sentence.indexOf("[") == -1) {
	                    out = sentence;
			    		}
			    		else {
			    			out = "";
			    		}

			    	}
			    	else {
			    		/**
			    		 * Si es una sentencia que no empieza con "=" y no da resultado, se resuelve por concatenacion (carry)
			    		 * "[AA]" + " - Prueba " + "[CCC] + 12345.2"
			    		 */
	                    String valor_sent = SentenceFunction(sentence, tablename, campos, campos_parent, nombreCampo);
			    		// The concatenation fallback runs only when function evaluation gives ""
			    		// and no field filter was asked for. It substitutes references without
			    		// doing any math.
			    		if (valor_sent.equalsIgnoreCase("") && nombreCampo == null){
			    			valor_sent = SentenceCarry(sentence, tablename, campos, campos_parent);
			    		}
	                    out = valor_sent;
			    	}
			    }
		    }
		    catch(Exception ex){
		    	ex.printStackTrace();
		    }
		}

		return out;
	}
	
	/**
	 * Reference substitution only: keywords and operators in the text are left as written.
	 */
	private static String SentenceCarry(String expression, String tablename, Hashtable campos, Hashtable campos_parent) {
		return ReplaceValue(expression, tablename, campos, campos_parent);
	}
	
	protected static String SentenceOtrasFunction (String expression, String tablename, Hashtable campos, Hashtable campos_parent) throws Exception {
		return SentenceFunction(expression, tablename, campos, campos_parent);
	}
	
	protected static String SentenceFunction (String expression, String tableName, Hashtable campos, Hashtable campos_parent) throws Exception {
		return SentenceFunction(expression, tableName, campos, campos_parent, null);
	}
	
	/**
	 * isMath turns false as soon as any text-producing call (GPS, getvalue, newguid, today,
	 * getuser, beforevalue) or an assignment is handled. After compare, sum, count, concat and
	 * promedio the remainder is still evaluated as arithmetic.
	 */
	protected static String SentenceFunction (String expression, String tableName, Hashtable campos, Hashtable campos_parent, String nombreCampo) throws Exception {
		boolean isBreak = false;
        boolean isMath = true; // salvo que una función lo desactive, el resultado se evalúa como cálculo matemático.
		String exp = expression;
		String resultado = "";
		// References are resolved before keywords are scanned, so call arguments already hold
		// field values.
		exp = ReplaceValue(exp, tableName, campos, campos_parent);
		
		/*
		 * ej de entrada: =CONCAT[PEPE] == "=[PEPE]"
		 */
		
		while(!isBreak){
            /*
             * FUNCION compare(Campo1, Campo2, "Menor a", "Igual a", "Mayor a").
             * Se compara campo con campo, si el campo1 es menor devuelve el tercer parametro, si son iguales el cuarto, sino el quinto.
             */
            int index = exp.toLowerCase().indexOf(compare + "(");
            // Keywords are found, with their "(", on the lowercased whole expression after
            // references were replaced, so a field value such as "Account" is not taken for a
            // call. Each branch replaces one call and restarts the scan; the loop ends only when
            // no keyword is left.
            if (index != -1) {
                // With fewer than five arguments no choice is made, and resultado keeps whatever
                // an earlier branch left in it ("" on the first pass).
                String toReplace = ParamAnalize(index, exp);
                if (param.length >= 5) {
                    // Non-numeric arguments make parseDouble throw; the exception ends the whole
                    // evaluation, and EvalSentence then returns "".
                    double valor1 = Double.parseDouble(param[0]);
                    double valor2 = Double.parseDouble(param[1]);

                    // A negative comparison result picks the third argument, zero the fourth, and
                    // anything else the fifth. For compare(3,5,LOW,EQ,HIGH) that gives LOW when 3
                    // compares below 5.
                    int comparador = DkMathUtil.compareTo(valor1, valor2);
                    if (comparador < 0) {
                        resultado = param[2];
                    } else if (comparador == 0) {
                        resultado = param[3];
                    } else {
                        resultado = param[4];
                    }

                }
                exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
                continue;
            }

			index = exp.toLowerCase().indexOf(getgpsposition + "(");
			if (index != -1){
				String toReplace = ParamAnalize(index, exp);
				resultado = GetGpsPosition(LBS_all);
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
                isMath = false;
				continue;
			}
			
			index = exp.toLowerCase().indexOf(getgpslat + "(");
			if (index != -1){
				String toReplace = ParamAnalize(index, exp);
				resultado = GetGpsPosition(LBS_lat);
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
                isMath = false;
				continue;
			}
			
			index = exp.toLowerCase().indexOf(getgpslon + "(");
			if (index != -1){
				String toReplace = ParamAnalize(index, exp);
				resultado = GetGpsPosition(LBS_lon);
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
                isMath = false;
				continue;
			}
			
			index = exp.toLowerCase().indexOf(getgpsalt + "(");
			if (index != -1){
				String toReplace = ParamAnalize(index, exp);
				resultado = GetGpsPosition(LBS_alt);
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
                isMath = false;
				continue;
			}
			
			index = exp.toLowerCase().indexOf(getgpscell + "(");
			if (index != -1){
				String toReplace = ParamAnalize(index, exp);
				resultado = GetGpsPosition(LBS_cel);
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
                isMath = false;
				continue;
			}
			
			index = exp.toLowerCase().indexOf(getgpsdate + "(");
			if (index != -1){
				String toReplace = ParamAnalize(index, exp);
				resultado = GetGpsPosition(LBS_date);
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
                isMath = false;
				continue;
			}			
			
			index = exp.toLowerCase().indexOf(getvalue + "(");
			if (index != -1) {
				String toReplace = ParamAnalize(index, exp);
				
				// The first argument is the key looked up among the semiconstant values.
				if (param.length > 0) resultado = GetUserValue(param[0]);
				
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
                isMath = false;
				continue;
			}
			
			index = exp.toLowerCase().indexOf(newguid + "(");
			if (index != -1) {
				String toReplace = ParamAnalize(index, exp);
				
				resultado = Guid.getInstance().newGuid();
				
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
                isMath = false;
				continue;
			}
			
			index = exp.toLowerCase().indexOf(today + "(");
			if (index != -1) {
				String toReplace = ParamAnalize(index, exp);
				
				resultado = Today();
				
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
                isMath = false;
				continue;
			}			
			
			index = exp.toLowerCase().indexOf(getuser + "(");
			if (index != -1) {
				String toReplace = ParamAnalize(index, exp);
				
				resultado = GetUser();
				
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
                isMath = false;
				continue;
			}			

			index = exp.toLowerCase().indexOf(sum + "(");
			if (index != -1) {
				String toReplace = ParamAnalize(index, exp);
				
				// sum needs table, field, filterField and filterValue. Its "=0" early result has
				// its "=" removed by the final replacement below.
				if (param.length > 3) {
					resultado = String.valueOf(Sum(param[0], param[1], param[2], param[3], campos));
				}
				
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
				continue;
			}
			
			index = exp.toLowerCase().indexOf(count + "(");
			if (index != -1) {
				String toReplace = ParamAnalize(index, exp);
				
				// count needs table, filterField and filterValue; the result is a row count.
				if (param.length > 2) {
					resultado = String.valueOf(Count(param[0], param[1], param[2], campos));
				}
				
				exp = DkStringUtil.reemplazar(exp, toReplace, resultado, true);
				continue;
			}
			
			index = exp.toLowerCase().indexOf(concat + "(");
			if (index != -1) {
				String toReplace = ParamAnalize(index, exp);
				
				if (param.length != 0){
					resultado = Concat(param);
				}
				
				exp = DkStringUtil.reemplazar(exp , toReplace, resultado, true);
				continue;
			}
			
			index = exp.toLowerCase().indexOf(beforevalue + "(");
			if (index != -1) {
				String toReplace = ParamAnalize(index, exp);
				
				// beforevalue takes exactly two arguments, a table and a column; any other count
				// leaves resultado unchanged.
				if (param.length == 2){
					resultado = BeforeValue(param[0], param[1]);
				}
				
				exp = DkStringUtil.reemplazar(exp , toReplace, resultado, true);
                isMath = false;
				continue;
			}
			
			/*
			 * Asignacion de la forma campo|=|valor
			 */
			index = exp.toLowerCase().indexOf(valor);
			// Example: "A|=|1|+|B|=|2" with nombreCampo "b" splits into two segments and keeps
			// "B|=|2", so the key is "B" and the value "2". With no match, the first key is used,
			// and everything after the first "|=|" becomes the value.
			if (index != -1 ){
                /* filtro por el contenido de la sentencia me interesa un campo x */
                if (nombreCampo != null) {
                    String[] ex = exp.split(separador_split);
                    for (int a=0;a<ex.length;a++) {
                        if (nombreCampo.equalsIgnoreCase(ex[a].split(valor_split)[0])) {
                            exp = ex[a];
                            index = exp.toLowerCase().indexOf(valor);
                            break;
                        }
                    }
                }

				// An empty key before "|=|" leaves the expression untouched.
				String key = exp.substring(0, index).trim();
				if (!key.equalsIgnoreCase("")){
					param =  new String[3];
					param[0] = tableName;
					param[1] = key;
					exp = exp.substring(index + valor.length(), exp.length());
                    isMath = false;
				}
			}
			
			
			
			// The assignment branch has no continue, so a value such as "X|=|promedio(4,0,5)" is
			// averaged in the same pass.
			index = exp.toLowerCase().indexOf(promedio + "(");
			if (index != -1){
				String toReplace = ParamAnalize(index, exp);
				if (param.length > 0){
					resultado = String.valueOf(Promedio(campos, param));
				}
				exp = DkStringUtil.reemplazar(exp , toReplace, resultado, true);
				continue;
			}
			
			
			// Reached only when no branch above replaced a call, which is the loop's only exit.
			isBreak = true;
		}
		
		// Strips the leading "=" and any "=" produced by Sum, so only the value or arithmetic is
		// left.
		exp = DkStringUtil.reemplazar(exp, "=", "", false);
		
		if (isMath) {
            exp = EvalMath(exp);
        }

		return exp;
	 }


	
	/**
	 * Takes the first "(" and the first ")" after index. For "sum(T,F,X,1)" it returns that exact
	 * text, keeping its original case so it can be replaced, and stores [T,F,X,1] in param.
	 * Because the first ")" ends the call, a call nested inside another call's arguments cuts the
	 * outer one short.
	 */
	public static String ParamAnalize(int index, String exp){
		
		String result;
		// With no ")" this is 0, the substring below throws, and EvalSentence ends up returning
		// "".
		int r_index = exp.indexOf(")", index) +1;
		int l_index = exp.indexOf("(", index) + 1;
		
		result = exp.substring(index, r_index);
		
		// The length expression reduces to r_index-1, so this is the text strictly between the
		// parentheses.
		DkStringTokenizer dks = new DkStringTokenizer(exp.substring(l_index, l_index + (r_index-1) - l_index) , ',');
		param = dks.getAllTokens();
		return result;
	}
	
	/**
	 * Each pass takes the first "[" and the first "]" and replaces that span, so the loop ends
	 * once no "[" remains. An unclosed "[" makes the whole result "". Field keys are looked up in
	 * upper case, so the field table must store upper-case keys.
	 */
	protected static String ReplaceValue(String exp, String tablename, Hashtable campos, Hashtable campos_parent) {
		
		String result = exp;
		boolean isTerm = false;

		// A database manager is created only when no screen is set, since only that path uses it.
		DKCrudRealManager dkcrud = null;
		if (_screen == null){
			dkcrud = new DKCrudRealManager();
		}
		
		while(!isTerm){
			int indexI = result.indexOf("[");
			
			if (indexI == -1) {
				isTerm = true;
				break;
			}
			
			int indexF= result.indexOf("]");
			
			if (indexF == -1) { 
				isTerm = true;
				return "";
			} 
			
			String find = result.substring(indexI, indexI + indexF + 1 - indexI);
			
			String replace = DkStringUtil.reemplazar(find, "[", "", false);
			replace = DkStringUtil.reemplazar(replace, "]", "", false);
				
			DkStringTokenizer dks = new DkStringTokenizer(replace.toUpperCase() , '.');
			String[] s = dks.getAllTokens();
			
			// TABLE.FIELD naming the current table reads the current fields. For another table, a
			// parent field of the same name wins, whatever table the parent belongs to; otherwise
			// the external resolver is asked.
			if (s.length == 2) {
				if (s[0].toUpperCase().equals(tablename.toUpperCase())){
                    Object object = campos.get(s[1].toUpperCase());
                    // If the field is missing or holds a Hashtable, replace keeps the bracket-free
                    // reference text, for example "T.X". That still removes the brackets, so the
                    // loop moves on.
                    if (object instanceof String) {
                        String obj = (String) campos.get(s[1].toUpperCase());
                        if (obj == null) {
                            replace = "";
                        } else {
                            replace = obj;
                        }
                    } else if (object instanceof Hashtable) {
                        Log.d("DKCORE", "VALOR");
                    }
				}
		    	else {

		    		/**
		    		 * Si no es el nombre de la tabla actual entonces pregunto si tengo el campo padre..
		    		 */
		    		if (campos_parent != null && campos_parent.size() > 0 && campos_parent.get(s[1].toUpperCase()) != null) {
		    			replace = (String) campos_parent.get(s[1].toUpperCase());
		    		}
		    		else {
						if (_screen == null){
							// The database resolver gets the table named in the reference; the
							// form resolver gets the current table name instead.
							replace = dkcrud.resolverFuncionByDB(s[0], campos, campos_parent, s[1]);
						}
						else {
                            replace = resolverFuncionByForm(tablename, campos, campos_parent, s[1]);
						}
		    		}
					
		    	}
			} else if (s.length == 3) {

				// For a three-part reference only the first two parts are used, and it always goes
				// to an external resolver, even for the current table.
				if (_screen == null){
					replace = dkcrud.resolverFuncionByDB(s[0], campos, campos_parent, s[1]);
				}
				else {
                    replace = resolverFuncionByForm(tablename, campos, campos_parent, s[1]);
				}

                if (replace == null) {
                    replace = "";
                }

            } else {
                // References with one part or more than three parts are replaced by "".
                replace = "";
            }
			
			result = DkStringUtil.reemplazar(result, find, replace, true);
		}
		
		return result;
	}

    private static String resolverFuncionByForm(String tabla, Hashtable campo, Hashtable campos_parent, String paramCampoFormula) {
        return "0.0";
    }
	
	/**
	 * Gets the table's key field from DKCrudManager and calls findTopOne with a Vector holding
	 * that key field and the requested column, sorted by the key field. It returns that column
	 * from the row found, or "" if no row comes back or a DKDBException is raised.
	 */
	private static String BeforeValue(String table, String value){
		
		DKCrudManager dkc = new DKCrudManager();
		String result = "";
		
		try {
			
			Vector campos = new Vector();
			String clave = dkc.getCampoClaveTabla(table);
			
			campos.addElement(clave);
			campos.addElement(value);
			
			Vector allSorts = new Vector();
			allSorts.addElement(clave);

            Hashtable aux = null;
            aux = dkc.findTopOne(table, campos, allSorts);

			if (aux != null) {
                Log.d("DKCORE", "vector resultado: " + aux);
                // The row Hashtable is keyed by column name, so the requested column's value is
                // read directly.
                result = (String) aux.get(value);
			}
		}
		catch (DKDBException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static String GetUserValue(String key){
		
		DkSemiconstManager dksm = new DkSemiconstManager();
		
		return dksm.getValorDeSemiconstante(key, true);
	}
	
	private static String Today(){
		// Formatted with BitConverter's default date format, like the GPS date.
		return BitConverter.convertDateToDefaultString(new Date());
	}
	
	private static String GetUser(){

		// When the session has no credentials or no user, fresh credentials are fetched through
		// LoginService. The user name is upper-cased on both paths.
		if (Session.getInstance().getCredencialesBO() == null || Session.getInstance().getCredencialesBO().getUsuario() == null){
	        LoginService login = new LoginService(null);
	        
			return login.getUpdatedCredencialesBO().getUsuario().toUpperCase();
		}
		return Session.getInstance().getCredencialesBO().getUsuario().toUpperCase();
	}
	
	public static double Sum(String table, String field, String filterField, String filterValue){
		//Modificar para que busque en la clase auxiliar el valor de Sum a partir de la tabla recibida por parametro
		if(filterValue == null || filterValue.trim().equals("") || filterValue.trim().equals("0")) return 0;

		return 40.55;
	}


    /**
	 * Suma los valores del campo indicado en las filas de la tabla hija contenida en los campos.
	 * @param table <- tabla hija (grid) cuyas filas se suman
	 * @param field <- campo a sumar
	 * @param filterField <- no se usa
	 * @param filterValue <- si es vacio o "0" devuelve "=0"
	 * @param campos
	 * @return la suma evaluada, "" si no hay valores o "0" si no se encuentra la tabla hija
	 */
	public static String Sum(String table, String field, String filterField, String filterValue, Hashtable campos){
		// An empty or "0" filter value short-circuits before any child table is searched.
		if(filterValue == null || filterValue.trim().equals("") || filterValue.trim().equals("0")) return "=0";

		// Walks campos for any Hashtable entry not keyed by field, finds in it the child table
		// named table (any case) holding a Vector of row Hashtables, and builds "v1+v2+..." from
		// each row's field. Rows 10 and 2.5 give "10+2.5+". The first such table returns; if
		// EvalMath throws, the failure is passed on to the caller.
		Enumeration claves = campos.keys();
		while(claves.hasMoreElements()){
			String key= (String) claves.nextElement();
			Object obj = campos.get(key);	
			Log.d("DKCORE", "KEY: "+key);
			if(!key.equalsIgnoreCase(field) && obj instanceof Hashtable){
				Hashtable hijo = (Hashtable) obj;
				
				Enumeration clavesHijo = hijo.keys();
				while (clavesHijo.hasMoreElements()) {
					String key_hijo = (String) clavesHijo.nextElement();
					if (key_hijo.equalsIgnoreCase(table)) {
						Object obj2 = hijo.get(key_hijo);
						if (obj2 instanceof Vector) {
							Vector vector = (Vector) obj2;
							String suma="";
							for (int k=0;k<vector.size();k++) {
								Object object = vector.elementAt(k);
								if (object instanceof Hashtable) {
									Hashtable hijo2 = (Hashtable) object;
									Enumeration clavesNieto = hijo2.keys();
									while (clavesNieto.hasMoreElements()) {
										String key3 = (String) clavesNieto.nextElement();
										if (key3.equalsIgnoreCase(field)) {
											suma += hijo2.get(key3) + "+";
										}
									}
								}
							}
							// "" means a child table was found, but none of its rows had the
							// field.
							if (suma.equalsIgnoreCase("")) {
								return "";
							}
							try {
								return EvalMath(suma);
							}
							catch(Exception ex){
	        					ex.printStackTrace();
	        					throw new RuntimeException(ex);
							}
						} 
					}
				}

			}
		}
		
		// "0" means no entry held a child table of that name as a Vector.
		return "0";
	}
	
	/**
	 * Finds the first top-level Hashtable entry whose key differs from filterField and which holds
	 * a Vector under the table name, then returns that Vector's size. Three rows give 3.
	 * filterValue is only checked for being empty or "0".
	 */
	public static int Count(String table, String filterField, String filterValue, Hashtable campos){
		
		if(filterValue == null || filterValue.trim().equals("") || filterValue.trim().equals("0")) return 0;
		
		Enumeration claves = campos.keys();
		while(claves.hasMoreElements()){
			String key= (String) claves.nextElement();
			Object obj = campos.get(key);	
			Log.d("DKCORE", "KEY: "+key);
			if(!key.equalsIgnoreCase(filterField) && obj instanceof Hashtable){
				Hashtable hijo = (Hashtable) obj;
				
				Enumeration clavesHijo = hijo.keys();
				while(clavesHijo.hasMoreElements()){
					String key_hijo = (String ) clavesHijo.nextElement();
					
					if(key_hijo.equalsIgnoreCase(table)){ 
						Object obj2 = hijo.get(key_hijo);
						if(obj2 instanceof Vector){
							Vector vector = (Vector) obj2;
							return vector.size();
						}
					}
					Log.d("DKCORE", "KEYHIJO: "+key_hijo);
				}
				
			}
		}
		
		return 0;
	}
	
	public static int Count(String table, String filterField, String filterValue){
		if(filterValue == null || filterValue.trim().equals("") || filterValue.trim().equals("0")) return 0;
		
		return 100;
	}
	
	/**
	 * Joins the tokens with nothing between them. Since spaces were removed earlier and commas
	 * split the arguments, concat(ab,cd) gives "abcd".
	 */
	private static String Concat(String[] param){
		String concatenated = "";
		
		for(int i = 0; i < param.length; i++){
			concatenated = concatenated.concat(param[i]);
		}
		
		return concatenated;
	}

	/**
	 * Reads one position with getLbsPosition(false) and returns the requested part as text. With
	 * no position it logs the client's error and returns "".
	 */
	private static String GetGpsPosition(int what) {
    	LbsClientAdaptor lbsClt = new LbsClientAdaptor();
    	String result = "";
    	String cell = "";

    	/*
    	 * Connect to gps for the callback
    	 */
		PositionBO pbo = lbsClt.getLbsPosition(false);
	
		if (pbo != null){
    		final String latitud = String.valueOf(pbo.getLatitud());
    		final String longitud = String.valueOf(pbo.getLongitud());
    		final String altitud = String.valueOf(pbo.getAltitud());
    		final String fechahora = BitConverter.convertDateToDefaultString(pbo.getFecha());

	    	switch (what){
	    		case LBS_lat:
	    			result = latitud;
	    			break;
	    		case LBS_lon:
	    			result = longitud;
	    			break;
	    		case LBS_alt:
	    			result = altitud;
	    			break;
	    		case LBS_cel:
	    			result = cell;
	    			break;
	    		case LBS_date:
	    			result = fechahora;
	    			break;
	    		default:
	    			cell = "";
	    			
	        		// Example shape:
	        		// <gps><lat>1.0</lat><lon>2.0</lon><alt>3.0</alt><cell></cell><date>…</date></gps>,
	        		// with each number written by String.valueOf.
	        		result = "<gps><lat>" + latitud + "</lat><lon>" + longitud + "</lon><alt>" + altitud + "</alt><cell>" + cell + "</cell><date>" + fechahora + "</date></gps>";
	    	}

		} else {
			Log.d("DKCORE", "****** el GPS no pudo devolver nada !!! error:" + lbsClt.getLbsError());
			result = "";
		}

		return result;
	}
    /**
     * Averages only the non-zero arguments, each evaluated with EvalMath first, to two decimals
     * with HALF_UP. promedio(4,0,5) skips the 0 and gives 9/2 = "4.50". If every argument is zero,
     * the result is "0".
     */
    private static String Promedio(Hashtable hName ,String[] values){
    	BigDecimal suma = BigDecimal.ZERO;
    	int cantidadTermino=0;
    	
    	for(int k=0 ; k < values.length ; k++){
    		String s = values[k];
    		String aux = null;
    		try {
				aux= EvalMath(s);
			} catch (Exception e) {
				Log.e("DKCORE", "Error al evaluar el Promedio.", e);
			}
			BigDecimal valor = new BigDecimal(aux);
    		if(valor.compareTo(BigDecimal.ZERO)!=0){
    			suma = suma.add(valor);
    			cantidadTermino ++;
    		}
    	}
    	if(cantidadTermino>0){
        	BigDecimal tot = new BigDecimal(cantidadTermino);
    	    suma = suma.divide(tot, 2,RoundingMode.HALF_UP);
    	}
    	return suma.toPlainString();
    }
    
    /**
     * Only text containing one of / * - + % goes to EvalMathJ2ME, and the result is the double's
     * string, so "2+3" becomes "5.0". Text without an operator, such as "12" or a GUID, is
     * returned unchanged.
     */
    public static String EvalMath(String exp) throws Exception{
        if (ContainOperator(exp)){
            double value = EvalMathJ2ME.Evaluate(exp);
	        exp = String.valueOf(value);
	    }

		return exp;
	}

	/**
	 * Only whether an operator exists matters here, not which one GetOperator reports.
	 */
	private static boolean ContainOperator(String exp) {
		if (GetOperator(exp) != null && !"".equals(GetOperator(exp))){
			return true;
		}
		return false;
	}
	
	/**
	 * Later checks overwrite earlier ones, so the sign returned is the last match in the order / *
	 * - + %. For "6/2+1" that is "+", and for "4" it is "".
	 */
	private static String GetOperator(String exp) {
		String strOperator = "";
		if (exp.indexOf("/") != -1){
			strOperator = "/";
		}
		if (exp.indexOf("*") != -1){
			strOperator = "*";
		}
		if (exp.indexOf("-") != -1){
			strOperator = "-";
		}
		if (exp.indexOf("+") != -1){
			strOperator = "+";
		}
		if (exp.indexOf("%") != -1){
			strOperator = "%";
		}
		return strOperator;
	}
}
