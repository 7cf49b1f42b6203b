package ar.com.branonix.core.db.storage.validator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Arithmetic of the formulas: precedence, parentheses, and one operand pair at a time. */
public class EvalMathJ2METest {

	@Test
	public void precedenciaYParentesis() throws Exception {
		assertEquals(14.0, EvalMathJ2ME.Evaluate("2+3*4"), 0);
		assertEquals(5.0, EvalMathJ2ME.Evaluate("10-2-3"), 0);
		assertEquals(21.0, EvalMathJ2ME.Evaluate("(1+2)*(3+4)"), 0);
		assertEquals(2.0, EvalMathJ2ME.Evaluate("8/2/2"), 0);
		assertEquals(-6.0, EvalMathJ2ME.Evaluate("2*-3"), 0);
	}

	@Test
	public void cadaParDeOperandosSeReemplazaUnaSolaVez() throws Exception {
		// "2*3" also appears inside "12*3"
		assertEquals(42.0, EvalMathJ2ME.Evaluate("2*3+12*3"), 0);
		// a product between two sums
		assertEquals(11.0, EvalMathJ2ME.Evaluate("1+2*3+4"), 0);
		assertEquals(30.0, EvalMathJ2ME.Evaluate("1+2*3*4+5"), 0);
	}

	@Test
	public void gruposNegativosYResultadosMuyChicos() throws Exception {
		// a negative group after a minus, and before more terms
		assertEquals(5.0, EvalMathJ2ME.Evaluate("3-(1-3)"), 0);
		assertEquals(-3.0, EvalMathJ2ME.Evaluate("2*(1-3)+1"), 0);
		// 1/100000 is 1.0E-5 in Java's text
		assertEquals(1.00001, EvalMathJ2ME.Evaluate("1/100000+1"), 1e-12);
	}

	@Test
	public void divisionPorCeroDaCero() throws Exception {
		assertEquals(0.0, EvalMathJ2ME.Evaluate("5/0"), 0);
	}
}
