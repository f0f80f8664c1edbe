package com.dordedex.axiom.galaxy.pro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import timber.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * States: 10 none, 20 connecting, 30 connected, 40 disconnected, 50 failed to connect. State
 * changes are reported to the handler with what 2.
 */
public class BluetoothService{
	private final String tag = "BluetoothService";

	// Member fields
	private BluetoothAdapter adapter;
	private Handler handler;
	private ConnectedThread connectedThread;
	private ConnectThread connectThread;
	// 10 none, 20 connecting, 30 connected, 40 disconnected, 50 failed
	private volatile int state;
	public String connectedDeviceName;



	public BluetoothService(Context context, Handler h) {
		handler = h;
		adapter = BluetoothAdapter.getDefaultAdapter();
		state=10;
	}

	public synchronized int getState(){
		return state;
	}

	public synchronized void setState(int state){
		int oldState=this.state;
		this.state=state;
		// Moving from none to disconnected, and any move away from disconnected, is not reported.
		if (oldState==10&&state==40){
			// no state message from none to disconnected
		}else if (oldState==40){
			// no state message when leaving the disconnected state
		}else{
			// 2: state change message
			handler.obtainMessage(2,state,-1).sendToTarget();
		}
	}

	/**
	 * State is set to connecting after the thread has started, so a fast connect can be overtaken
	 * by this call.
	 */
	public synchronized void connect(BluetoothDevice device, Boolean secure, BluetoothAdapter adapter) {
		Timber.i("connect: is called");
		// An earlier connection or attempt is cancelled first, so its socket and threads do not
		// stay open.
		stop();
		connectThread = new ConnectThread(device, secure, adapter);
		connectThread.start();
		setState(20);
	}

	private synchronized void onConnected(BluetoothConnector.SocketWrapper socket, BluetoothDevice device){
		Timber.i("connected: is called");
		// An attempt that stop or a newer connect has replaced closes its socket and reports
		// nothing.
		if (connectThread != Thread.currentThread()){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		connectedDeviceName = device.getName()+device.getAddress();
		// Connected is only reported if the socket says it is connected. The reader thread loops
		// while state is 30, so it exits at once otherwise.
		if(socket.isConnected()){
			setState(30);
		}
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Any state other than connected marks the connection as lost and drops the data. The thread
	 * reference is copied under the lock, so the blocking write runs without holding it.
	 */
	public void write(byte[] out) {
		// Create temporary object
		ConnectedThread r;
		// Synchronize a copy of the ConnectedThread
		synchronized (this) {
			if (state != 30){
				Timber.i("write: mmState="+state);
				connectionLost();
				return;
			}
			r = connectedThread;
		}
		// Perform the write unsynchronized
		r.write(out);
	}

	/**
	 * Closes both sockets so blocked reads and connects end, then returns to none.
	 */
	public synchronized void stop(){
		Timber.i("stop: is called ");
		if (connectedThread!=null){
			connectedThread.cancel();
			connectedThread=null;
		}
		if (connectThread!=null){
			connectThread.cancel();
			connectThread=null;
		}
		setState(10);
		connectedDeviceName="none";
	}

	public void connectionLost() {
		// disconnected
		setState(40);
	}

	private class ConnectThread extends Thread {
		private final boolean secure;
		private final BluetoothAdapter adapter;
		private BluetoothDevice device;
  		private final UUID secureUuid = UUID.fromString("bb943cc8-0b5d-11e6-b512-3e1d05defe78");
		private final UUID insecureUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

		BluetoothConnector.SocketWrapper socket=null;

		public ConnectThread(BluetoothDevice device, boolean secure, BluetoothAdapter adapter) {
			this.device=device;
			this.secure = secure;
			this.adapter = adapter;
		}

		public void cancel() {
			try {
				if(socket!=null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {

			try {
				BluetoothService.this.adapter.cancelDiscovery();
				List<UUID> uuids = new ArrayList<>();
				// An empty list makes the connector fall back to its default UUID; secureUuid and
				// insecureUuid are not used.
				BluetoothConnector connector = new BluetoothConnector(device, secure, adapter, uuids);
				socket = connector.connect();
				onConnected(socket, device);
			} catch (IOException e) {
				e.printStackTrace();
				Timber.d(e, "**************************run: iserror**************************\n");
				// Reported as failed unless stop or a newer connect has replaced this attempt.
				synchronized (BluetoothService.this) {
					if (connectThread == this) {
						setState(50);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class ConnectedThread extends Thread{
		private final BluetoothConnector.SocketWrapper socket;
		private InputStream inputStream;
		private OutputStream outputStream;

		public ConnectedThread(BluetoothConnector.SocketWrapper socket) {
			this.socket=socket;
			InputStream tmpIn=null;
			OutputStream tmpOut=null;
			try {
				tmpIn= socket.getInputStream();
				tmpOut= socket.getOutputStream();
				Timber.d("ConnectedThread: remoteName:"+socket.getRemoteName()+"  remoteAddress:"+socket.getRemoteAddress());
			}catch(IOException e){
				Timber.d("mmSocket.getInputStream() OutputStream() failed !");
				e.printStackTrace();
				// Reported as lost, so the reader loop and write stop before touching a null stream.
				connectionLost();
			}
			inputStream=tmpIn;
			outputStream=tmpOut;
		}

		public void cancel(){
			try{
				if (socket!=null){
					socket.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}

		public void write(byte[] buffer){
			try{
				Timber.d("write when called !");
				outputStream.write(buffer);
				// 6: write message
				handler.obtainMessage(6,-1,-1,buffer).sendToTarget();

			}catch(IOException e){
				e.printStackTrace();
				connectionLost();
			}
		}

		@Override
		public void run() {
			// The same buffer is reused for every read, so a handler receiving what 1 must copy
			// the bytes (count in arg1) before the next read overwrites them.
			byte[] buffer=new byte[50];
			while(state == 30){
				try{
					Timber.d("read while connected !");
					int bytes= inputStream.read(buffer);
					// 1: read message
					handler.obtainMessage(1,bytes,-1,buffer).sendToTarget();
				}catch(IOException e){
					e.printStackTrace();
					Timber.i("run1: "+e.getMessage());
					connectionLost();
					break;
				}
			}
		}
	}
}
