package com.brinelio;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpAddressFinder {

  /**
   * These cursors are static, so they are shared by all callers and threads, and each call resumes
   * where the last one stopped.
   */
  private static Enumeration<NetworkInterface> interfaces = null;
  private static Enumeration<InetAddress> addresses = null;

  /**
   * Walks the device's network interfaces and takes the next available
   * address. The position in the enumerations is kept between calls.
   *
   * @return the address if it is IPv4, otherwise 0.0.0.0
   */
  public static String getLocalIpAddress() {

    try {

      while (true) {

        if (interfaces == null)
          interfaces = NetworkInterface.getNetworkInterfaces();

        if (addresses != null)
          if (addresses.hasMoreElements())
            if (addresses.hasMoreElements()) {
              String ip = addresses.nextElement().getHostAddress();

              if (ip.contains("."))
                return ip;
              else
                return "0.0.0.0";
            } else
              addresses = null;

        if (interfaces.hasMoreElements())
          addresses = interfaces.nextElement().getInetAddresses();
        else
          interfaces = null;
      }
    } catch (SocketException e) {
      e.printStackTrace();
    }
    return "0.0.0.0";
  }
}
