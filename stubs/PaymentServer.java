// A plain stand-in for the payment server that MyAsyncRequest calls: a billing service that
// can't be had here. It answers every request "402 Payment Required" with an empty body (unpaid)
// and has no other answer. The code reaches it only through the JVM proxy settings
// http.proxyHost=127.0.0.1 and http.proxyPort. It prints the method of each request alone:
// the path and query are neither printed nor kept.
// Run: java stubs/PaymentServer.java [port]
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public final class PaymentServer {
	private final HttpServer server;
	private final AtomicInteger answered = new AtomicInteger();

	public PaymentServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			System.out.println("PaymentServer: answered request " + answered.incrementAndGet() + " ("
					+ exchange.getRequestMethod() + ") with 402 Payment Required");
			exchange.sendResponseHeaders(402, -1);
			exchange.close();
		});
		server.start();
	}

	public int answered() {
		return answered.get();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18402;
		new PaymentServer(port);
		System.out.println("PaymentServer: listening on 127.0.0.1:" + port);
	}
}
