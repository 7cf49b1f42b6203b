/*
 * Runs one HTTP GET on its own thread and keeps the parsed reply for the caller. The caller sets
 * the URL, starts the thread, and reads getResultado once the thread has finished, for example
 * after join. Any failure, including a status other than 200, leaves an error Resultado in place
 * of a parsed one.
 */
package ar.com.branonix.core.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Conexion extends Thread{

	/**
	 * Prefix of the valor written on failure, followed by a colon and the exception text, so
	 * callers can test valor with startsWith.
	 */
	public static final String ERROR_HTTP = "HTTP ERROR";	
    private Resultado resultado;
    private String url;
    
    public Conexion(){}
        
    public void run(){
        InputStream in = null;
        HttpClient mHttpClient = null;
        try {
                mHttpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                // If setUrl was never called, getUrl throws NullPointerException here, and the
                // catch below turns that into an error Resultado like any other failure.
                httpGet.setURI(new URI(getUrl()));
                HttpResponse httpResponse;
                
                
                httpResponse = mHttpClient.execute(httpGet);
                // Any non-200 status is forced into the catch as an exception whose text is the
                // code and the reason phrase, e.g. "404 Not Found".
                if (httpResponse.getStatusLine().getStatusCode() != 200){
        			throw new Exception(""+httpResponse.getStatusLine().getStatusCode()+" "+httpResponse.getStatusLine().getReasonPhrase());        		
                }
                 in = httpResponse.getEntity().getContent();
                 ResultadoParser rp = new ResultadoParser(in);
                 resultado = rp.getResultado();
   		
        } catch (Exception e) {
            resultado = new Resultado();
            resultado.setValor(ERROR_HTTP+":"+e.toString());
            Log.e("DKCORE","*** http error "+e.getMessage());
        }finally{
            // Runs on success and failure alike: it closes the body stream and releases the
            // client's connections, since each run creates its own client.
            if(in != null){
                try{in.close();}catch (IOException e){}
            }
            if(mHttpClient != null){
                mHttpClient.getConnectionManager().shutdown();
            }
        }    					
    }

	public String getUrl() {
		// Spaces become '+', so "a b" is requested as "a+b"; other characters that are illegal in
		// a URI make new URI fail, which ends as an error Resultado.
		return url.replace(' ','+');
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Resultado getResultado() {
		return resultado;
	}
    
    
    
}
