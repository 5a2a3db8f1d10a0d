/*
 * Extends the Apache HttpClient SSL socket factory so TLS connections can go through a SOCKS
 * proxy. The proxy address is read per request from an HttpContext attribute, whose key is built
 * at class load. createSocket makes the plain socket, routed through SOCKS when that attribute is
 * set. connectSocket then gives the superclass an unresolved target address in that case, so the
 * proxy resolves the host name. Without the attribute, both methods make a direct connection.
 */
package com.soldanor.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

// Opens sockets through the SOCKS proxy stored in the context, if any,
// and leaves the resolution of the target host name to the proxy.
class SocksSslSocketFactory extends SSLConnectionSocketFactory {
        
    /**
     * Set once by the static block; both methods use it as the HttpContext attribute name.
     */
    private final static String proxyAttributeKey;

    public SocksSslSocketFactory(final SSLContext sslContext) {
        
        super(sslContext);
    }

    @Override
    public Socket createSocket(final HttpContext context) throws IOException {
        
        // The cast requires callers to store an InetSocketAddress under this key; a value of any
        // other type throws ClassCastException.
        final InetSocketAddress socksAddr 
        	= (InetSocketAddress)context.getAttribute(proxyAttributeKey);
        
        if (socksAddr != null) {
            
            final Proxy proxy = new Proxy(Proxy.Type.SOCKS, socksAddr);
            // The socket is not connected yet; connectSocket connects it through the superclass.
            return new Socket(proxy);
        
        } else {
            
            // Proxy.NO_PROXY makes a direct socket that ignores any default proxy settings.
            return new Socket(Proxy.NO_PROXY);
        }
    }

    @Override
    public Socket connectSocket(
            int connectTimeout,
            Socket socket,
            HttpHost host,
            InetSocketAddress remoteAddress,
            InetSocketAddress localAddress,
            HttpContext context)
                    throws IOException {
        // With a SOCKS address set, remoteAddress is replaced by the host name and the same port,
        // left unresolved, so no local DNS lookup happens. For example, host example.com on port
        // 443 becomes an unresolved example.com:443. The superclass still does the TLS handshake
        // for host.
        return super.connectSocket(connectTimeout, socket, host,
                                                context.getAttribute(proxyAttributeKey) == null ? remoteAddress
                                                : InetSocketAddress.createUnresolved(host.getHostName(), remoteAddress.getPort()),
                                                localAddress, context);
    }
    static {
        String localScrambledString = "";
        
        char localChars [] = localScrambledString.toCharArray();
        
        // Each char of the source string is XORed with 109 ^ mask, where the mask is picked by
        // index % 7 from seven fixed values. For example, index 10 gives 3, so the mask is 97.
        int localHelper = 109;
        int localUnscrambler = 0;
        while (localUnscrambler < localChars.length) {
            int localMask;
            switch (localUnscrambler % 7) {
                case 0:
                    localMask = 68;
                    break;
                case 1:
                    localMask = 83;
                    break;
                case 2:
                    localMask = 29;
                    break;
                case 3:
                    localMask = 97;
                    break;
                case 4:
                    localMask = 27;
                    break;
                case 5:
                    localMask = 49;
                    break;
                default:
                    localMask = 26;
                    break;
            }
            localChars[localUnscrambler] = 
            		(char) (localChars[localUnscrambler] ^ (localHelper ^ localMask));
            localUnscrambler++;
        }
        
        switch(0){
            default:  {
                
                String stringTable = new String(localChars);
                
                // Interned and stored as the attribute key; HttpContext lookups still match it by
                // equals.
                proxyAttributeKey = (stringTable.intern());
            }
        			
        }        
    }
}
