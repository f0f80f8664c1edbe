/*
 * Opens an RFCOMM connection to one Bluetooth device by trying service UUIDs in order. For each
 * UUID, connect builds a plain socket through tryNextProtocol. If that fails, it tries a
 * reflective fallback socket to the same device, then closes both and moves on. The candidate
 * index lives in the instance, so a later connect call does not retry UUIDs already used. Callers
 * get a SocketWrapper that hides which socket succeeded.
 */
package com.dordedex.axiom.galaxy.pro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import timber.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Wrapper around the {@link android.bluetooth.BluetoothSocket} with some
 * helper methods.
 */
public class BluetoothConnector {

    private SocketWrapper socketWrapper;

    private boolean secure;
    private BluetoothAdapter adapter;
    /**
     * Tried in the order given; a non-empty list from the caller is kept as the same object.
     */
    private List<UUID> uuidCandidates;
    /**
     * Index of the next UUID to try; it starts at 0 and only grows.
     */
    private int candidate;

    private BluetoothDevice device;

    public BluetoothConnector(
            BluetoothDevice   device,
            boolean              secure,
            BluetoothAdapter  adapter,
            List<UUID>        uuidCandidates
    ) {
        this.device = device;
        this.secure = secure;
        this.adapter = adapter;
        this.uuidCandidates = uuidCandidates;

        // A null or empty list is replaced by a new list holding one default UUID, so the first
        // connect call has a candidate to try.
        if (this.uuidCandidates == null || this.uuidCandidates.isEmpty()) {
            this.uuidCandidates = new ArrayList<>();
            this.uuidCandidates.add(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        }
    }

    /**
     * Connects to the given {@link android.bluetooth.BluetoothDevice}.
     * Tries each UUID candidate in turn and falls back to a reflective
     * RFCOMM socket when a connect attempt fails.
     *
     * @return Wrapper around the created Bluetooth Socket
     *
     * @throws IOException If the connection process fails.
     */
    public SocketWrapper connect() throws IOException {
        boolean success = false;


        // The loop ends on success, after the last UUID, or once the thread is interrupted. For
        // candidates [A, B], where A fails both ways and B's plain socket connects, the result is
        // B's DefaultSocket.
        while (tryNextProtocol()) {

            // Discovery is cancelled before every attempt because a running device scan slows the
            // connection attempt.
            adapter.cancelDiscovery();

            try {
                socketWrapper.connect();
                success = true;
                break;
            } catch (IOException e) {
                // On failure the same device is retried through the reflective channel-1 socket
                // after a 500 ms pause. If that also fails, the failed sockets are closed and the
                // next UUID is tried.
                try {
                    FallbackSocket fallbackSocket = new FallbackSocket(socketWrapper.getSocket());
                    socketWrapper = fallbackSocket;
                    Thread.sleep(500);
                    socketWrapper.connect();
                    success = true;
                    break;
                } catch (FallbackException e1) {
                    Timber.e("BT: Could not initialize FallbackBluetoothSocket classes.");
                    e1.printStackTrace();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // Kept for the caller; the loop ends without trying further UUIDs.
                    Thread.currentThread().interrupt();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Both sockets have failed by this point. If the current wrapper is a
                // FallbackSocket, closing it also closes the original socket through super.close.
                // If the fallback could not be built, the wrapper is still the plain socket.
                try {
                    socketWrapper.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
            }
        }

        // Without success, every remaining UUID failed or the thread was interrupted; the message
        // names the device by its address.
        if (!success) {
            throw new IOException("Could not connect to device: "+ device.getAddress());
        }
        return socketWrapper;
    }

    /**
     * Returns false once every candidate is used. Otherwise it builds a secure or insecure socket
     * for the next UUID, makes it current and returns true. An IOException from creating the
     * socket is not caught in connect and ends it at once.
     */
    private boolean tryNextProtocol() throws IOException {
        if (candidate >= uuidCandidates.size()) return false;

        UUID currentCandidate = uuidCandidates.get(candidate++);

        Timber.i("Attempting to connect to Protocol: %s", currentCandidate);

        BluetoothSocket socket = secure
                ? this.device.createRfcommSocketToServiceRecord(currentCandidate)
                : this.device.createInsecureRfcommSocketToServiceRecord(currentCandidate);

        this.socketWrapper = new DefaultSocket(socket);
        return true;
    }

    /**
     * Wraps any exception from building the reflective socket, so connect can tell this case apart
     * from a failed connect.
     */
    public static class FallbackException extends Exception {
        public FallbackException(Exception e) {
            super(e);
        }
    }

    /**
     * Common view of the plain and fallback sockets, so connect and its callers use either one the
     * same way.
     */
    public interface SocketWrapper
    {
        InputStream getInputStream() throws IOException;
        OutputStream getOutputStream() throws IOException;
        String getRemoteName();
        void connect() throws IOException;
        boolean isConnected();
        String getRemoteAddress();
        void close() throws IOException;
        BluetoothSocket getSocket();
    }

    /**
     * A Wrapper Class around the {@link android.bluetooth.BluetoothSocket} class.
     */
    public static class DefaultSocket implements SocketWrapper
    {
        /**
         * The socket created for one UUID; every method delegates to it, and FallbackSocket keeps
         * it here so close can release it too.
         */
        private BluetoothSocket socket;

        /**
         * Instantiates a new default socket.
         *
         * @param socket the socket
         */
        public DefaultSocket(BluetoothSocket socket)
        {
            this.socket = socket;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Override
        public String getRemoteName() {
            return socket.getRemoteDevice().getName();
        }

        @Override
        public void connect() throws IOException {
            socket.connect();
        }

        @Override
        public boolean isConnected() {
            return socket.isConnected();
        }

        @Override
        public String getRemoteAddress() {
            return socket.getRemoteDevice().getAddress();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }

        @Override
        public BluetoothSocket getSocket() {
            return socket;
        }
    }

    /**
     * Fallback that opens an RFCOMM socket on channel 1 through the
     * hidden createRfcommSocket(int) method of the remote device.
     */
    public class FallbackSocket extends DefaultSocket {

        /**
         * Used by streams, connect, isConnected and getSocket; getRemoteName and getRemoteAddress
         * are inherited and read the original socket's device, which is the same device.
         */
        private BluetoothSocket fallbackSocket;

        public FallbackSocket(BluetoothSocket socket) throws FallbackException
        {
            super(socket);
            try
            {
                Class<?> clazz = socket.getRemoteDevice().getClass();
                Class<?>[] paramTypes = new Class<?>[]{Integer.TYPE};

                Method m = clazz.getMethod("createRfcommSocket", paramTypes);
                Object[] params = new Object[]{Integer.valueOf(1)};
                // Any failure here, such as the method being absent or invoke throwing, ends in
                // FallbackException.
                fallbackSocket = (BluetoothSocket) m.invoke(socket.getRemoteDevice(), params);
            }
            catch (Exception e)
            {
                throw new FallbackException(e);
            }
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return fallbackSocket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return fallbackSocket.getOutputStream();
        }

        @Override
        public void connect() throws IOException {
            fallbackSocket.connect();
        }

        @Override
        public boolean isConnected() {
            return fallbackSocket.isConnected();
        }

        /**
         * Closes the original socket as well as the fallback one.
         */
        @Override
        public void close() throws IOException {
            fallbackSocket.close();
            super.close();
        }

        @Override
        public BluetoothSocket getSocket() {
            return fallbackSocket;
        }
    }
}
