/*
 * Holds the single voice datagram socket and two destinations, the media server and the peer, in
 * volatile fields shared between threads. establishSocket must run before any send, and
 * setServerDest or setPeerDest before the matching send. Each send overwrites the packet's address
 * and port, so one packet object can be aimed either way.
 */
package mobi.normerio.lib.session;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * The one UDP socket of a call. Voice and heartbeats go to the media server, or straight to the
 * peer once both sides have heard each other.
 */
enum VoiceUdpSocket {
	INSTANCE;

	// Written by the player thread on a redo while the recorder thread sends
	private volatile DatagramSocket socket_;
	private volatile InetAddress serverHost_;
	private volatile int serverPort_;
	private volatile InetAddress peerHost_;
	private volatile int peerPort_;

	void setServerDest(String host, int port) throws UnknownHostException {
		serverHost_ = InetAddress.getByName(host);
		serverPort_ = port;
	}

	/**
	 * Opens a fresh socket and closes the previous one, if any.
	 */
	void establishSocket() throws SocketException {
		DatagramSocket socket = new DatagramSocket();
		// Receives on this socket give up after SessionTask.PLAYER_UDP_SOCK_SO_TIMEOUT
		// milliseconds instead of blocking.
		socket.setSoTimeout(SessionTask.PLAYER_UDP_SOCK_SO_TIMEOUT);
		DatagramSocket old = socket_;
		// The new socket is published before the old one closes, so a sender that reads socket_
		// after this line gets the open one.
		socket_ = socket;
		if (old != null) {
			old.close();
		}
	}

	void close() {
		if (socket_ != null) {
			socket_.close();
		}
	}

	DatagramSocket getCurrentVoiceUdpSocket() {
		return socket_;
	}

	void setPeerDest(String host, int port) throws UnknownHostException {
		peerHost_ = InetAddress.getByName(host);
		peerPort_ = port;
	}

	void send(DatagramPacket p) throws IOException {
		p.setAddress(serverHost_);
		p.setPort(serverPort_);
		socket_.send(p);
	}

	void sendToPeer(DatagramPacket p) throws IOException {
		p.setAddress(peerHost_);
		p.setPort(peerPort_);
		socket_.send(p);
	}
}
