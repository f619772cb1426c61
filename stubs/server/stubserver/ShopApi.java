// Stand-in for the app's backend: the shop API of the other-version screens and the User!aboutUs.html
// pages. StubServer routes every /shop... and User!aboutUs.html request here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class ShopApi implements HttpHandler {
    final StubServer server;

    ShopApi(StubServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        StubServer.send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }
}
