/*
 * Splits a compound formula on the "|+|" separator and passes single formulas on for evaluation. A
 * formula goes to SentenceManagerJ2ME, or to SentenceManagerScreen when a LinearLayout is given.
 */
package ar.com.branonix.core.db.storage.validator;

import android.widget.LinearLayout;

import java.util.Hashtable;

public class DkFormulaProcess
{
	public static String EQUAL = "|=|";
	public static String PLUS = "|+|";
	public static String EVAL = "EVAL:";

	/**
	 * Pieces are stored in order under the keys "0", "1" and so on, so "a|+|b|+|c" gives a, b and
	 * c. A blank piece before a separator ends the split and drops the rest: "a|+||+|b" gives only
	 * a, and "|+|x" gives an empty map. A trailing separator leaves an empty last piece, so "a|+|"
	 * gives a and "".
	 */
	public static Hashtable separarFormulas(String formula)
	{
		String value = "";
		boolean isBreak = false;
		Hashtable sentencias = new Hashtable();
		
		int i=0;
		while(!isBreak)
		{
			int index = formula.toLowerCase().indexOf(PLUS);
			if(index!=-1)
			{
				if(!formula.substring(0,index).trim().equalsIgnoreCase("")) 
				{
					value = formula.substring(0,index);
					formula = formula.substring(index + PLUS.length(),formula.length());
					sentencias.put("" + i, value);
					i++;
				}
				else
				{
					// Sentencia vacia antes del separador: se termina
					isBreak = true;
				}
			}
			else
			{
				sentencias.put("" + i, formula);
				isBreak= true;
				i++;
			}
		}
		
		return sentencias;
	}
	
	public static String procesarFormula(String formula, String entidad, Hashtable row, Hashtable parent, String nombreCampo, boolean isBD)
	{
		return SentenceManagerJ2ME.EvalSentence(formula,entidad,row,parent,nombreCampo,isBD);
	}

	public static String procesarFormula(String formula, String entidad, Hashtable row, boolean isBD)
	{
		return SentenceManagerJ2ME.EvalSentence(formula,entidad,row,isBD);
	}
	
	public static String procesarFormula(String formula, String entidad, Hashtable row)
	{
		return SentenceManagerJ2ME.EvalSentence(formula,entidad,row);
	}

	public static Hashtable procesarFormula(String formula, String entidad, Hashtable row, LinearLayout linearlayout)
	{
		return SentenceManagerScreen.EvalSentence(formula,entidad,row,linearlayout);
	}

	public static Hashtable buscarComponente(LinearLayout linearlayout, String tablaname, String campo)
	{
		return SentenceManagerScreen.buscarComponente(linearlayout,tablaname,campo);
	}	
}
