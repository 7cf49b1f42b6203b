/*
 * Evaluates an arithmetic expression string with + - * / % ^ and parentheses to a double. Evaluate
 * strips spaces, then collapses the innermost parenthesis group into its value, again and again.
 * ProcessOperation reduces each flat expression by applying ^, then %, then /, then * through
 * ProcessOperationByOperator, and finally adds the signed terms in CalcSuma. Intermediate results
 * are written back into the string in plain decimal notation, so later passes parse them like
 * typed numbers.
 */
package ar.com.branonix.core.db.storage.validator;

import ar.com.branonix.core.util.DkMathUtil;
import ar.com.branonix.core.util.DkStringUtil;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Stack;

public class EvalMathJ2ME 
{
	private static final int Sum = 0;
    private static final int Res = 1;
    private static final int Mul = 2;
    private static final int Div = 3;
    private static final int Mod = 4;
    private static final int Exp = 5;
    private static final int Null = 6;

    public static double Evaluate(String expression) throws Exception
    {
        try
        {
            String sExpression = ReplaceExpression(expression);
            // The last '(' is always innermost, and the first ')' after it closes it. For
            // "2*(3+4)", the group "(3+4)" becomes "7.0", leaving "2*7.0", which gives 14.0. The
            // loop relies on each replacement removing a '('. An unmatched '(' makes indexOf
            // return -1, and substring then throws.
            while (sExpression.lastIndexOf('(') != -1)
            {
                int indexOP = sExpression.lastIndexOf('(');
                int indexCP = sExpression.indexOf(')', indexOP);
                String operation = sExpression.substring(indexOP + 1, indexOP + 1 + (indexCP - indexOP - 1));
                String remp = sExpression.substring(indexOP, indexCP - indexOP + 1 + indexOP);
                String po = ProcessOperation(operation);
                sExpression = DkStringUtil.reemplazar(sExpression,remp,po,true);
            }
            return Double.parseDouble(ProcessOperation(sExpression));
    	}
        catch (Exception ex) { throw ex; }
    }
    
    private static String ReplaceExpression(String expression)
    {
    	return DkStringUtil.reemplazar(expression," ","",false);
    }

    /**
     * The nesting sets precedence: ^ is reduced first and + and - last, and each level works left
     * to right.
     */
    private static String ProcessOperation(String operation)
    {
        return CalcSuma(ProcessOperationByOperator('*', ProcessOperationByOperator('/', ProcessOperationByOperator('%', ProcessOperationByOperator('^', operation)))));
    }

    /**
     * Splits the flat sum into signed terms on a stack and adds them; a '+' is put in front when
     * needed so that every term starts with a sign. For "3-2", the string "+3-2" yields the term
     * +3, then the lone "-2" passes through validarOperacionSumaResta as "-02" and yields -2,
     * giving "1.0". A string with no + or - comes back unchanged.
     */
    private static String CalcSuma(String operation) 
    {
    	Stack pila = new Stack();
    	// A negative group result after a sign gives a double sign: "3--2.0" is "3+2.0".
    	operation = DkStringUtil.reemplazar(DkStringUtil.reemplazar(operation,"--","+",false),"+-","-",false);
    	if((operation.indexOf('+') != -1 || operation.indexOf('-')  != -1) && !(operation.startsWith("-"))) operation = "+" + operation;
    	while(operation.indexOf('+') != -1 || operation.indexOf('-') != -1)
    	{
    		int index = GetIndexOperator(operation.substring(1));
    		String signo = operation.substring(0,1);
    		if(index==0 && "+-".indexOf(signo)!=-1) // Si solo tengo el signo (es una formula mal formada y deberia silo evaluar)
    		{
    			operation = validarOperacionSumaResta(operation);
    			index = GetIndexOperator(operation.substring(1));
    			String primerSigno = operation.substring(0,1);
    			
    			// Si luego de validar quedan operadores se vuelve a evaluar
    			if(index!=0)
    				continue;
    			
    			if(primerSigno.equals("+")) 
    			{
    				operation = operation.substring(1);
    			}
    			else
	    		if(primerSigno.equals("-") && signo.equals("-"))
	    		{
	    			operation = "-" + operation.substring(1);
	    		}
	    		else
	    		{
	    			operation = "-" + operation.substring(1);
	    		}
    		}
	    	
    		// When no operator follows the sign, the rest of the string is the last term;
    		// otherwise the term runs from the sign up to the next operator.
    		String x;
    		if(index==0)
    			x = operation;
    	    else
    			x = operation.substring(0,index+1);

    		if(x!=null && !x.equalsIgnoreCase(""))
    			pila.addElement(Double.valueOf(x));

    		if(operation.length()>1)
    			operation = operation.substring(index+1);
    	}

    	
    	if(pila.size()>0)
    	{
	    	double result = 0;
	    	Enumeration elementos = pila.elements();
	    	while(elementos.hasMoreElements())
	    	{
	    		Double d = (Double)elementos.nextElement();
	    		result = result + d;
	    	}
	    	
	    	operation = BigDecimal.valueOf(result).toPlainString();
    	}
    	
    	return operation;
	}
    
    
    /**
     * When only a sign and a number are left, a 0 is placed after the sign, so "-2" becomes "-02".
     * The value stays the same and no operator is added.
     */
    private static String validarOperacionSumaResta(String operation) 
    {
    	int index = GetIndexOperator(operation.substring(1));
    	String signo = operation.substring(0,1);

		if(index==0 && "+-".indexOf(signo)!=-1) // Si solo tengo el signo (es una formula mal formada y deberia silo evaluar)
		{
			return signo + "0" + operation.substring(1,operation.length());
		}
    	
    	return operation;
	}

    private static String validarOperacionTerminos(String operation) 
    {
        int cant_signos = 0;
        int posicion = 0;
    	String evaluar = operation;
    	while(evaluar!=null)
    	{
 
			if(evaluar.indexOf('/')>0)
        	{
				cant_signos++; 
				if (posicion==0) posicion = operation.indexOf("/"); 
        		if((posicion-1) == (operation.indexOf("/")))
	            {
	                operation = operation.substring(0,operation.indexOf("/")+1) + "1" + 
	                		operation.substring(operation.indexOf("/"),operation.length()); 
	                posicion = operation.indexOf("/");
	            }
        		evaluar = evaluar.substring(0,evaluar.indexOf("/"))+ 
        				evaluar.substring(evaluar.indexOf("/")+1,evaluar.length());
        	}
        	else if(evaluar.indexOf("*")>0)
        	{
				cant_signos++; 
				if (posicion==0) posicion = operation.indexOf("*"); 
        		if((posicion-1) == (operation.indexOf("*")))
	            {
	                operation = operation.substring(0,operation.indexOf("*")+1) + "1" + 
	                		operation.substring(operation.indexOf("*")+1,operation.length()); 
	                posicion = operation.indexOf("*");
	            }
 
        		evaluar = evaluar.substring(0,evaluar.indexOf("*"))+ 
        				evaluar.substring(evaluar.indexOf("*")+1,evaluar.length());
        	}
        	else
        		evaluar = null;
    	}
    	
    	return operation;
    }
    
    /**
     * Repeatedly takes the leftmost o that is not at index 0, finds its operands between the
     * nearest operators on each side, and splices in the result. For '*' on "1+2*3-4", the
     * operands span "2*3", giving "1+6.0-4". An operator at index 0 counts as a sign, so in "-2*3"
     * the left operand is -2.
     */
    private static String ProcessOperationByOperator(char o, String operation)
    {
        while (operation.indexOf(o) > 0)
        {
            int indexExp = operation.indexOf(o);
            int indexO1 = GetIndexLastOperator(operation.substring(0, indexExp));
            // The sign of a negative right operand, as in "2*-2.0+1", belongs to the operand.
            int signo = "+-".indexOf(operation.charAt(indexExp+1))!=-1 ? 1 : 0;
            int indexO2 = GetIndexOperator(operation.substring(indexExp+1+signo));
            // Only this occurrence of the pair is replaced (its operands run from after the
            // previous operator to before the next one).
            int inicio = indexO1==0 ? 0 : indexO1+1; // Esto es para saltar el caracter de la formula (+,-,*,etc)
            int fin = indexO2==0 ? operation.length() : indexExp+1+signo+indexO2;
            String operAlg = operation.substring(inicio, fin);
            operation = operation.substring(0, inicio) + ProcessOperAlg(o,operAlg) + operation.substring(fin);
        }
        return operation;
    }
    
    /**
     * Returns the smallest positive index of any operator, or 0 when none is found. Because 0
     * doubles as "none", an operator at index 0 is ignored, which lets a leading sign stay part of
     * a number.
     */
    private static int GetIndexOperator(String exp)
    {
        int indexS = exp.indexOf('+');
        int indexR = exp.indexOf('-');
        int indexM = exp.indexOf('*');
        int indexD = exp.indexOf('/');
        int indexMo = exp.indexOf('%');
        int indexE = exp.indexOf('^');
        int menor = 0; 
        menor = (indexS != -1 && (menor > indexS || menor == 0) ? indexS : menor);
        menor = (indexR != -1 && (menor > indexR || menor == 0) ? indexR : menor);
        menor = (indexM != -1 && (menor > indexM || menor == 0) ? indexM : menor);
        menor = (indexD != -1 && (menor > indexD || menor == 0) ? indexD : menor);
        menor = (indexMo != -1 && (menor > indexMo || menor == 0) ? indexMo : menor);
        menor = (indexE != -1 && (menor > indexE || menor == 0) ? indexE : menor);
        return menor;
    }

    /**
     * Returns the largest index of any operator, or 0 when none is found or the only operator sits
     * at index 0.
     */
    private static int GetIndexLastOperator(String exp)
    {
        int indexS = exp.lastIndexOf('+');
        int indexR = exp.lastIndexOf('-');
        int indexM = exp.lastIndexOf('*');
        int indexD = exp.lastIndexOf('/');
        int indexMo = exp.lastIndexOf('%');
        int indexE = exp.lastIndexOf('^');
        int mayor = 0;
        mayor = (mayor < indexS ? indexS : mayor);
        mayor = (mayor < indexR ? indexR : mayor);
        mayor = (mayor < indexM ? indexM : mayor);
        mayor = (mayor < indexD ? indexD : mayor);
        mayor = (mayor < indexMo ? indexMo : mayor);
        mayor = (mayor < indexE ? indexE : mayor);
        return mayor;
    }

    private static String ProcessOperAlg(char o, String operAlg)
    {
        int indexOperator = operAlg.indexOf(o);
        double val1 = Double.parseDouble(operAlg.substring(0, indexOperator));
        double val2 = Double.parseDouble(operAlg.substring(indexOperator + 1 ));
        // Plain notation: the minus in "1.0E-5" would be taken for a subtraction.
        return BigDecimal.valueOf(CalcOperation(val1, val2, o)).toPlainString();
    }

	/**
	 * Multiplication, division and modulo give 0 whenever either operand is 0, so x/0 yields 0
	 * rather than Infinity or NaN. The exponent is cut to an int before DkMathUtil.power, so for
	 * 2^2.5 the exponent passed is 2.
	 */
	private static double CalcOperation(double val1, double val2, char oper)
    {
        int op = GetOperator(oper);
        switch (op)
        {
            case Res:
                return val1 - val2;
            case Mul:
            	if(val1!=0 && val2!=0)
            		return val1 * val2;
            	else
            		return 0;
            case Div:
            	if(val1!=0 && val2!=0)
            		return val1 / val2;
            	else
            		return 0;
            case Mod:
            	if(val1!=0 && val2!=0)
            		return val1 % val2;
            	else
            		return 0;
            case Sum:
                return val1 + val2;
            case Exp:
                return DkMathUtil.power(val1, (int) val2);
            default:
                return val2;
        }
    }
    
    /**
     * Any other character maps to Null, and CalcOperation then returns val2.
     */
    private static int GetOperator(char oper)
    {
        return (oper == '/' ? Div : (oper == '^' ? Exp : (oper == '%' ? Mod : (oper == '*' ? Mul : (oper == '-' ? Res : (oper == '+' ? Sum : Null))))));
    }
}
