/*
 * Sends text messages to the UDP host and port taken from the app configuration, through one
 * shared instance built from the configuration file's context. One method sends a datagram and
 * blocks up to five seconds for a reply, returning either the reply text or an "ERR=" message. The
 * other sends the public Message field from a background task without waiting for a reply. Message
 * must be set before the asynchronous send starts.
 */
package ar.com.telvoro.udp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ar.com.telvoro.entity.Configuracion;
import ar.com.telvoro.service.ConfiguracionManager;
import ar.com.telvoro.utils.ConfigFileManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class UdpClient {

  /**
   * Lazily created single instance; the configuration, context and broadcast manager below are
   * read once, when it is first built.
   */
  private static UdpClient instance = null;
  private static final String TAG = "UdpClient";
  private AsyncTask<Void, Void, Void> async_cient;
  public String Message;
  private LocalBroadcastManager localBroadcast = null;
  private Context context = null;
  /**
   * Supplies both host and port for every send in this class.
   */
  private Configuracion configuracion = ConfiguracionManager.getInstance().getConfiguracion();

  private UdpClient() {

    context = ConfigFileManager.getInstance().getContext();
    localBroadcast = LocalBroadcastManager.getInstance(context);
  }

  public static UdpClient getInstance() {
    if (instance == null) {
      //new instance
      instance = new UdpClient();
    }
    return instance;
  }

  /**
   * Blocking call, so it must not run on the UI thread; any failure is turned into a returned
   * "ERR=" string rather than thrown.
   */
  public String enviarMensaje(String _mensaje) {

    String respuestaMensaje = null;
    DatagramSocket socket = null;
    InetAddress serverAddr;
    // The port number is appended to the text, so "PING" with port 5000 sends "PING5000".
    String msg = _mensaje + configuracion.getUdpPort();
    // Marks the step in progress: 1 while sending, 0 while waiting for the reply, -1 otherwise;
    // the IOException handler picks its log text from it.
    int stage = -1;
    try {
      //Creo el cliente UDP
      socket = new DatagramSocket();
      //Obtengo dirección del host
      serverAddr = InetAddress.getByName(configuracion.getUdpHost());
      byte[] datos = msg.getBytes();
      DatagramPacket dp = new DatagramPacket(datos, datos.length, serverAddr, configuracion.getUdpPort());
      //Envio el mensaje
      stage = 1;
      socket.send(dp);

      stage = -1;
      //Preparo la respuesta del servidor
      DatagramPacket respuestaServer = new DatagramPacket(new byte[100], 100);

      //Recibo la respuesta del server
      socket.setSoTimeout(5000);
      stage = 0;
      // A reply not arriving within 5000 ms ends up in the InterruptedIOException handler.
      socket.receive(respuestaServer);
      stage = -1;

      //Registro la respuesta en el log
      respuestaMensaje = new String(respuestaServer.getData(), 0, respuestaServer.getLength(), Charset.forName("UTF-8"));
      Log.d(TAG, respuestaMensaje);

    } catch (UnknownHostException e) {
      respuestaMensaje = "ERR= No se pudo encontrar al host : " + configuracion.getUdpHost();
      Log.w(TAG, respuestaMensaje, e);
    } catch (InterruptedIOException e) {
      // SocketTimeoutException extends InterruptedIOException, so this handler must stay before
      // the IOException one to catch timeouts.
      respuestaMensaje = "ERR= (falla por timeout) El servidor tardo mucho tiempo en responder el mensaje enviado.";
      Log.w(TAG, respuestaMensaje, e);
    } catch (IOException e) {
      switch (stage) {
        case 0:
          respuestaMensaje = "ERR= Se genero un error mientras se ESPERABA POR LA RESPUESTA del servidor.";
          Log.w(TAG, respuestaMensaje, e);
          break;
        case 1:
          respuestaMensaje = "ERR= Se genero un error mientras se ENVIABAN los datos al servidor.";
          Log.w(TAG, respuestaMensaje, e);
          break;
        default:
          respuestaMensaje = "ERR= Se genero un IOException no esperada";
          Log.w(TAG, respuestaMensaje, e);
          break;
      }
      //El resultado devuelto informa siempre una falla por timeout
      respuestaMensaje = "ERR= (falla por timeout) El servidor tardo mucho tiempo en responder el mensaje enviado.";
      Log.w(TAG, respuestaMensaje, e);
    } catch (Exception ex) {
      respuestaMensaje = "ERR= Se genero un Exception no esperada";
      Log.w(TAG, respuestaMensaje, ex);
    } finally {
      // Closes the socket on every path, including failures after it was opened.
      if (socket != null) {
        socket.close();
      }
    }
    return respuestaMensaje;
  }

  @SuppressLint("NewApi")
  public void EnvioAsincrono() {
    // Fire-and-forget send; errors are only printed and the caller gets no result.
    async_cient = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        DatagramSocket ds = null;
        try {
          InetAddress serverAddr = InetAddress.getByName(configuracion.getUdpHost());
          ds = new DatagramSocket();
          // Read when the task runs, so a later change to Message before then is what gets sent; a
          // null Message fails here and is only printed.
          byte[] datos = Message.getBytes();
          DatagramPacket dp = new DatagramPacket(datos, datos.length, serverAddr, configuracion.getUdpPort());
          // Allows the configured host to be a broadcast address.
          ds.setBroadcast(true);
          ds.send(dp);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (ds != null)
            ds.close();
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
      }
    };

    // From Honeycomb on, the thread pool lets several sends run in parallel instead of the default
    // serial executor.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      async_cient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    else
      async_cient.execute(new Void[0]);
  }
}
