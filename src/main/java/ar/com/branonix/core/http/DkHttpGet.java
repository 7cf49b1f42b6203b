/*
 * Performs a GET against a complete URL with the Apache HTTP client and converts the reply into a
 * Resultado. llamarPorGET retries llamar once when the result code begins with HTTP_, which llamar
 * produces only when an exception occurs. Each attempt builds and then shuts down its own client.
 */
package ar.com.branonix.core.http;

import android.util.Log;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DkHttpGet {

	public static final String HTTP_ = "HTTP_";
	public static final String HTTP_000 ="HTTP_000";
	public static final String HTTP_010 ="HTTP_010";
	
	/**
	 * Se intenta una comunicacion por HTTP sin parametros.
	 * Se debe enviar la URL completa incluyendo los parametros.
	 * El resultado de esta consulta es un objeto Resultado.
	 * Sino se pudo realizar el envio se coloca un codigo que empieza con HTTP_ en resultado.getCode().
	 * @param url
	 * @return
	 */
	public Resultado llamarPorGET(String url){
		Resultado res = null;
		// Two attempts at most. For example, a timeout yields HTTP_000 and triggers one more call,
		// while a 404 yields the code "404" and ends the loop at once.
		int n = 2;
		for(int i=1;i<=n;i++){
			res = llamar(url);
			if( res != null && !res.getCode().startsWith(HTTP_) )
				break;
		}
		return res;
	}
	
	private Resultado llamar(String url){
		Resultado res = null;
		HttpClient httpclient = null;
		try{
            URL urlParseada = new URL(url);
            // Rebuilding through the multi-argument URI constructor quotes characters that are
            // illegal in a URI, such as spaces in the query, which new URI(String) would reject.
            // toURL then fails unless the result is absolute.
            URI uri = new URI(urlParseada.getProtocol(),urlParseada.getUserInfo(), 
            		   urlParseada.getHost(),urlParseada.getPort(),urlParseada.getPath(), 
            		   urlParseada.getQuery(),urlParseada.getRef());
            uri.toURL();
            httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(uri);
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity resEntity = response.getEntity();
            int result= response.getStatusLine().getStatusCode();
            // Only a 200 with a body is parsed. Otherwise the numeric status becomes the code and
            // the reason phrase becomes the valor, and any body is consumed so its connection is
            // released.
            if (resEntity != null && result==200) {
            	InputStream is = resEntity.getContent();
            	try{
            		ResultadoParser procesador = new ResultadoParser(is);
            		res = procesador.getResultado();
            	}finally{
            		is.close();
            	}
            }else{
            	res = new Resultado();
            	res.setCode(String.valueOf(result));
            	res.setValor(response.getStatusLine().getReasonPhrase());
            	if (resEntity != null)
            		resEntity.consumeContent();
            }
		}catch (Exception e) {
			res = new Resultado();
			// Any exception, from URL parsing through to the parser, is reported as HTTP_000 so
			// the retry loop in llamarPorGET sees it.
			res.setCode(HTTP_000);
			res.setValor(e.toString());
			Log.d("DKCORE",this.getClass().getName()+" sendData(Hashtable datos) "+e.getMessage());
		}finally{
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		
		return res;		
	}
	
	

    
    private String parsearString(InputStream is){
        String contenido = "";
        try{
            StringBuffer result = new StringBuffer();
        	// Each byte read becomes one char, with no charset decoding. On a read error the
        	// partial text is dropped and HTTP_010 plus the exception text is returned instead.
        	for(int j=is.read();j != -1;j=is.read())
                result.append((char)j);
        	contenido = result.toString();
        }catch(Exception e){
        	Log.d("DKCORE"," parsearString(InputStream) ERROR(ignorado) al obtener el contenido del InputStream : "+e.toString());
        	contenido = HTTP_010+" "+e.toString();
        }
        return contenido;
    }
    
    private String getMensaje(Exception e){
        // Joins the exception text, its message and every stack frame into one string.
        String msj = e.toString()+"     "+e.getMessage();
        for(int i=0;i<e.getStackTrace().length;i++){
            msj=msj+"/n"+e.getStackTrace()[i];            
        }
        return msj;
    }
	
}
