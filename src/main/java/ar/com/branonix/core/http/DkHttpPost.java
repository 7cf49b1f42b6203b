/*
 * Sends a form-encoded POST and converts the reply into a Resultado. llamarPorPOST calls llamar
 * once and turns any exception, including one that llamar logs and rethrows, into a Resultado with
 * code HTTP_000, so its callers never see an exception. Every entry of the Hashtable becomes a
 * form field. The presence of the ISJSON key selects ResultadoParserJson for the reply in place of
 * ResultadoParser.
 */
package ar.com.branonix.core.http;

import android.util.Log;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DkHttpPost {

	public static final String HTTP_ = "HTTP_";
	public static final String HTTP_000 ="HTTP_000";
	public static final String HTTP_010 ="HTTP_010";
	/**
	 * Only the presence of this key matters to llamar; its value is ignored, and the entry is
	 * posted along with the other fields.
	 */
	public static final String ISJSON ="ISJSON";
	private static final String logClase = DkHttpPost.class.getName();
	
	
	/**
	 * Se intenta una comunicacion por HTTP.
	 * Se debe enviar la URL sin parametros y un hashtable con las llaves y valores a enviar.
	 * El resultado de esta consulta es un objeto Resultado.
	 * Sino se pudo realizar el envio se coloca HTTP_000 en resultado.getCode().
	 * @param url
	 * @param datos
	 * @return
	 */
	public Resultado llamarPorPOST(String url,Hashtable datos){
		Resultado res = null;
		try{
			res = llamar(url, datos);
		}catch (Exception e) {
			// Unlike DkHttpGet there is no retry here. A single failure is reported as HTTP_000,
			// with the exception text as valor.
			res = new Resultado();
			res.setCode(HTTP_000);
			res.setValor(e.toString());
			Log.d("DKCORE",this.getClass().getName()+" sendData(Hashtable datos) "+e.getMessage());
		}
		
		return res;
	}
	
    private String getMensaje(Exception e){
        String msj = e.toString()+"     "+e.getMessage();
        for(int i=0;i<e.getStackTrace().length;i++){
            msj=msj+"/n"+e.getStackTrace()[i];            
        }
        return msj;
    }
	
	private Resultado llamar(String url,Hashtable<String, String> datos) throws Exception{    
        // URL parsing and URI quoting happen before the try, so a malformed URL is not logged
        // inside llamar but still reaches the catch in llamarPorPOST, as with DkHttpGet the
        // multi-argument constructor quotes illegal characters.
        URL urlParseada = new URL(url);
        URI uri = new URI(urlParseada.getProtocol(),urlParseada.getUserInfo(), 
        		   urlParseada.getHost(),urlParseada.getPort(),urlParseada.getPath(), 
        		   urlParseada.getQuery(),urlParseada.getRef());
        uri.toURL();
		Resultado res = null;
		HttpClient httpclient = null;
    	try{
        		HttpParams paramsetros = new BasicHttpParams();
    	        // Connecting may take at most 3000 ms and each wait for response data at most
    	        // 10000 ms; exceeding either throws and ends as HTTP_000.
    	        HttpConnectionParams.setConnectionTimeout(paramsetros, 3000);
    	        HttpConnectionParams.setSoTimeout(paramsetros, 10000);
                httpclient = new DefaultHttpClient(paramsetros);
                HttpPost httppost = new HttpPost(uri);
                List<NameValuePair> params = new ArrayList<NameValuePair>();  		    		
        		// The Hashtable's enumeration order decides the order of the form fields. Keys and
        		// values are read as Strings, as the generic signature declares.
        		Enumeration<String> enu = datos.keys();
        		while(enu.hasMoreElements()){
        			String clave = enu.nextElement();
        			String valor = datos.get(clave);
        			params.add(new BasicNameValuePair(clave, valor));        			
        		}
          	    UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params);        		
          	  httppost.setEntity(ent);
      		    HttpResponse responsePOST = httpclient.execute(httppost);
                HttpEntity resEntity = responsePOST.getEntity();
    	        res = new Resultado();
                // The status code is not examined; whatever body arrives is handed to the parser
                // chosen here.
                if(datos.containsKey(ISJSON)){

                    ResultadoParserJson rp = new ResultadoParserJson();
                    res = rp.getResultado(resEntity.getContent());
                }else{
                    ResultadoParser rp = new ResultadoParser(resEntity.getContent());
                    res = rp.getResultado();
                }
    	        Log.d("DKCORE","++++++++++ "+res.getCode()+res.getValor());

        	}catch(Exception e){
        		Log.d("DKCORE",this.getClass().getName()+" sendData(Hashtable datos) "+e.getMessage());
            	// Rethrown after logging so that llamarPorPOST builds the HTTP_000 result; the
            	// finally block still shuts the client down.
            	throw e;        		
    	}finally{
    		if(httpclient != null){
    			httpclient.getConnectionManager().shutdown();
    		}
    	}
		return res;    	    	
	}
	
    private String parsearString(InputStream is){
        String contenido = "";
        try{
            StringBuffer result = new StringBuffer();
        	// Each byte becomes one char with no charset decoding. A read error replaces the whole
        	// result with HTTP_010 and the exception text.
        	for(int j=is.read();j != -1;j=is.read())
                result.append((char)j);
        	contenido = result.toString();
        }catch(Exception e){
        	Log.d("DKCORE",logClase+" parsearString(InputStream) ERROR(ignorado) al obtener el contenido del InputStream : "+e.toString());
        	contenido = HTTP_010+" "+e.toString();
        }
        return contenido;
    }

}
