/*
 * Reads a JSON reply into a Resultado: the stream is read whole into a string, Jackson maps it to
 * a Map, and the object under "result" supplies every field.
 */
package ar.com.branonix.core.http;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class ResultadoParserJson {

	
	/**
	 * Lines are joined with no separator, which JSON tolerates because line breaks there are only
	 * whitespace. Closing the reader also closes the given stream, and read errors come back
	 * unchecked.
	 */
	private static String getStringFromInputStream(InputStream is) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();

	}

	public Resultado getResultado(InputStream is) throws Exception {

		String valoresEnviados = getStringFromInputStream(is);
		
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> map = mapper.readValue(valoresEnviados, Map.class);
		Map<String, Object> resultadoMap = (Map<String, Object>)map.get("result");
		
		Resultado result = new Resultado();
		
		// "result" itself and resultCode, isCompressed, resultSize and lastUpdatedDateData must
		// all be present; a missing one makes toString run on null and throw NullPointerException.
		result.setCode(resultadoMap.get("resultCode").toString());

		
		// Text and numbers go to valor as text, so 5 becomes "5", and anything else lands in
		// valorObject.
		if (resultadoMap.get("value") instanceof String)
		{
			result.setValor(resultadoMap.get("value").toString());
		}else if (resultadoMap.get("value") instanceof Number)
		{
			result.setValor(resultadoMap.get("value").toString());
		}else
		{
			result.setValorObject(resultadoMap.get("value"));
		}
						
		result.setCompress_flag(resultadoMap.get("isCompressed").toString());
				
		result.setResult_size(resultadoMap.get("resultSize").toString());
				
		if (resultadoMap.get("domain") != null)
		{
			result.setMasInfo(resultadoMap.get("domain").toString());
		}
							
		result.setLastUpdatedDateDate(resultadoMap.get("lastUpdatedDateData").toString());
		

		return result;

	}

}
