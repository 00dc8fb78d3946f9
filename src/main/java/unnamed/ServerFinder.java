/*
 * Finds the first reachable time server by trying each address in CommonApplication.ntpServers, in
 * order, with one SntpClient. It returns null if every request fails or the list is empty.
 */
package unnamed;

import com.brisaro.common.CommonApplication;

import java.util.concurrent.Callable;

public class ServerFinder implements Callable {

    @Override
    public Object call() {
        return findReachableServer();
    }

    public SntpClient findReachableServer() {
        SntpClient client = new SntpClient();
        String[] ntpServers = CommonApplication.ntpServers;
        for (String ntpServer : ntpServers) {
            // Returns the client right after its first successful request with a timeout of 3000.
            if (client.requestTime(ntpServer, 3000)) {
                return client;
            }
        }
        return null;
    }
}
