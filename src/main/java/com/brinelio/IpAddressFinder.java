/*
 * Finds a printable local IPv4 address with one loop that reads addresses from the current
 * interface. When that interface's list is used up, the loop swaps in the next interface's list,
 * and it stops at the first match or when interfaces run out.
 */
package com.brinelio;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpAddressFinder {

  /**
   * Walks the device's network interfaces and takes the first IPv4 address
   * that is not loopback.
   *
   * @return that address, or 0.0.0.0 when there is none
   */
  public static String getLocalIpAddress() {

    try {
      Enumeration<NetworkInterface> interfaces = null;
      Enumeration<InetAddress> addresses = null;

      while (true) {

        if (interfaces == null)
          interfaces = NetworkInterface.getNetworkInterfaces();

        if (addresses != null)
          if (addresses.hasMoreElements())
            if (addresses.hasMoreElements()) {
              InetAddress address = addresses.nextElement();
              String ip = address.getHostAddress();

              if (ip.contains(".") && !address.isLoopbackAddress())
                return ip;
              else
                continue;
            } else
              addresses = null;

        if (interfaces.hasMoreElements())
          addresses = interfaces.nextElement().getInetAddresses();
        else
          return "0.0.0.0";
      }
    } catch (SocketException e) {
      e.printStackTrace();
    }
    return "0.0.0.0";
  }
}
