/*
 * Stand-in for the phone-binding server (bind.example, UDP port 60312), which is outside the app
 * and can't be had here. Written from the app's side of the exchange: "maczf" is answered with
 * "backmac###", and a "macphone<phone>###<mac>end" reply is printed as the binding.
 * Run: java stubs/BindServer.java (listens on 127.0.0.1:60312 until stopped).
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class BindServer {
	public static void main(String[] args) throws Exception {
		DatagramSocket socket = new DatagramSocket(60312, InetAddress.getByName("127.0.0.1"));
		System.out.println("bind server on 127.0.0.1:60312");
		byte[] buf = new byte[1024];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			String msg = new String(buf, 0, packet.getLength(), "gbk");
			if (msg.equals("maczf")) {
				byte[] reply = "backmac###".getBytes("gbk");
				socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			} else if (msg.startsWith("macphone") && msg.endsWith("end") && msg.contains("###")) {
				int sep = msg.indexOf("###");
				System.out.println("bound: phone=" + msg.substring(8, sep) + " mac=" + msg.substring(sep + 3, msg.length() - 3));
			}
		}
	}
}
