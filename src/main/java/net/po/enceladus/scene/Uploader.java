/*
 * Sends data to a URL as a one-part multipart/form-data POST over HttpURLConnection, after
 * checking that a connected network exists. uploadFile streams an InputStream in 1 MiB chunks,
 * reports progress through the SoundControl's setVolume and reports the outcome through its play.
 * uploadStream sends an in-memory stream and returns the server's response body as a new in-memory
 * stream. Both need GameConfig.activity for the network check, and both swallow any exception. The
 * instance fields hold rendering defaults that only the byte constructor fills.
 */
package net.po.enceladus.scene;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.callback.SoundControl;

import org.apache.http.util.ByteArrayBuffer;

public final class Uploader {
	
	public boolean useGzip;

    public float[] clearColor;

    public int minFilter;

    public float minDepth;

    public float maxDepth;

    public float pointSize;

    public int wrapMode;

    public Uploader() {
    }
    
    /**
     * Fills the defaults: linear filtering, a light grey opaque clear colour, a depth range of 0.1
     * to 1.0 and a point size of 10. The byte argument is never read, and the no-argument
     * constructor leaves every field zero, false or null.
     */
    public Uploader(byte x){
    	useGzip = false;
    	clearColor = new float[]{0.9f, 0.9f, 0.9f, 1f};
    	minFilter = GL10.GL_LINEAR;
    	minDepth = 0.1f;
    	maxDepth = 1.0f;
    	pointSize = 10.0f;
    	wrapMode = GL10.GL_DONT_CARE;
    	useGzip = false;
    }

	private static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) GameConfig.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// False when there is no active network, or when it is not connected.
		return networkInfo != null && networkInfo.isConnected();
	}
	
	public static void uploadFile(String urlserver, InputStream inputStream, SoundControl random) {
		// When offline, it plays "fail" with code 0 and returns without closing inputStream.
		if (!isNetworkAvailable()) {
			random.play("fail", 0);
			return;
		}
		int serverResponseCode = 0;
		String response = "fail";
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		try {
			URL url = new URL(urlserver);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// The boundary is "*****". The body opens with "--*****", then a part header naming
			// the field "file" and the file "data.dat", then a blank line before the raw bytes.
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(Constants.BOUNDARYPOST + "*****" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=" + "\"" + "data.dat" + "\"" + "\r\n");
			dos.writeBytes("\r\n");
			// Chunks are up to MAXSOCKETMEMORY bytes. The loop ends when read reports the end of
			// the stream.
			int bytesAvailable = inputStream.available();
			int maxBufferSize = Constants.MAXSOCKETMEMORY;
			byte[] buffer = new byte[maxBufferSize];

			int bytesRead = inputStream.read(buffer, 0, maxBufferSize);
			float readCount = 0;
			while (bytesRead > 0) {
				dos.write(buffer, 0, bytesRead);
				readCount += bytesRead;
				// Progress is the share of the initially available bytes sent so far, capped at 1.
				// With 3,000,000 available, the first 1,048,576-byte chunk gives about 0.35,
				// passed on as 35. If available reported 0, progress stays 0.
				float t = bytesAvailable > 0 ? Math.min(readCount / bytesAvailable, 1f) : 0f;
				bytesRead = inputStream.read(buffer, 0, maxBufferSize);
				random.setVolume(t * 100.0f);
			}
			dos.writeBytes("\r\n");
			// Closes the part and the body with "--*****--".
			dos.writeBytes(Constants.BOUNDARYPOST + "*****" + Constants.BOUNDARYPOST + "\r\n");
			// Any exception before this line leaves code 0 and the message "fail" for the final
			// play call.
			serverResponseCode = conn.getResponseCode();
			response = conn.getResponseMessage();

			inputStream.close();

			dos.flush();
			dos.close();
		} catch (Exception e) {

		} finally {
			// Runs on both success and failure, so once the network check passes inputStream is
			// closed on every path.
			try { if (dos != null) dos.close(); } catch (Exception e) {}
			try { inputStream.close(); } catch (Exception e) {}
			if (conn != null) conn.disconnect();
		}

		// If an exception hits after the code is read but before the message, play gets the real
		// code with "fail".
		random.play(response, serverResponseCode);

	}

	public static InputStream uploadStream(String urlserver, ByteArrayInputStream inputStream) {
		// Returns null when offline or on any exception, including an HTTP error status, for which
		// getInputStream throws.
		if (!isNetworkAvailable()) {
			return null;
		}
		InputStream _inp = null;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		try {
			URL url = new URL(urlserver);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(Constants.BOUNDARYPOST + "*****" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=" + "\"" + "data.dat" + "\"" + "\r\n");
			dos.writeBytes("\r\n");

            int bytesAvailable = inputStream.available();

            // Each read asks for at most the remaining bytes, capped at 1,048,576. Because
            // available only shrinks, the first buffer is always large enough. Empty input skips
            // the loop and sends an empty part.
            int maxBufferSize = Math.min(bytesAvailable, Constants.MAXSOCKETMEMORY);
			byte[] buffer = new byte[maxBufferSize];
 			int bytesRead = inputStream.read(buffer, 0, maxBufferSize);

			while (bytesRead > 0) {
				dos.write(buffer, 0, maxBufferSize);
				bytesAvailable = inputStream.available();
				maxBufferSize = Math.min(bytesAvailable, Constants.MAXSOCKETMEMORY);
				bytesRead = inputStream.read(buffer, 0, maxBufferSize);
			}
			dos.writeBytes("\r\n");
			dos.writeBytes(Constants.BOUNDARYPOST + "*****" + Constants.BOUNDARYPOST + "\r\n");
			// The code and message are read but never used.
			conn.getResponseCode();
			conn.getResponseMessage();
			_inp = conn.getInputStream();

			BufferedInputStream in = new BufferedInputStream(_inp);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);

 			int read = 0;
			// The body is copied one byte at a time into a growable buffer that starts at 50
			// bytes, so the returned stream no longer depends on the connection.
			while ((read = in.read()) != -1) {
				baf.append((byte) read);
			}

			// The caller's stream is closed here only on success; the finally block does not close
			// it.
			inputStream.close();

			dos.flush();
			dos.close();
			return new ByteArrayInputStream(baf.toByteArray());
		} catch (Exception e) {
		} finally {
			try { if (_inp != null) _inp.close(); } catch (Exception e) {}
			try { if (dos != null) dos.close(); } catch (Exception e) {}
			if (conn != null) conn.disconnect();
		}
		return null;
	}
}
