package com.brinelio;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpAddressFinder {

  /**
   * These cursors are static, so they are shared by all callers and threads. Each call starts them
   * again from the first interface.
   */
  private static Enumeration<NetworkInterface> interfaces = null;
  private static Enumeration<InetAddress> addresses = null;

  /**
   * Walks the device's network interfaces and takes the first IPv4 address
   * that is not loopback.
   *
   * @return that address, or 0.0.0.0 when there is none
   */
  public static String getLocalIpAddress() {

    try {
      interfaces = null;
      addresses = null;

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
