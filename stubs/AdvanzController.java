// Plain stand-in for the station's Advanz controller, so the payment console's RFID sales and free
// prints can run without it. JDK only; binds to 127.0.0.1 and serves one console at a time.
// Start: java stubs/AdvanzController.java [port] [data file]   (defaults: 9002, stubs/advanz-data.txt)
// Frames are 0x01, id (2), sequence (2), two 15-character addresses, command (2), data, CRC32 of
// id..data as 8 hex digits, 0x02. It answers 56 (card info) with 57, 58 (authorize a pump for a
// card) with an 00 ACK and status, 98 (last receipt of a pump) with 99. A line on its standard
// input "print COPIES line|line|..." sends an 81 free print.

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class AdvanzController {
    static final char STX = 1, ETX = 2;

    static final List<String[]> records = new ArrayList<>();
    // Authorized sale of each pump: hose, amount.
    static final Map<Integer, double[]> authorized = new HashMap<>();
    static OutputStream out;
    static String header = "0100" + "127.000.000.001" + "127.000.000.001";
    static int transNo = 100;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9002;
        String dataFile = args.length > 1 ? args[1] : "stubs/advanz-data.txt";
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#"))
                records.add(line.split("\\|", -1));
        Thread stdin = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null;) {
                    String[] p = line.trim().split(" ", 2);
                    if (p[0].equals("print") && p.length == 2) {
                        String[] c = p[1].split(" ", 2);
                        send("81", "000" + c[0] + "000" + String.join("\r\n", c[1].split("\\|")) + "   ");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        stdin.setDaemon(true);
        stdin.start();
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("Advanz stand-in on 127.0.0.1:" + port);
            while (true) {
                try (Socket sock = server.accept()) {
                    synchronized (AdvanzController.class) {
                        out = sock.getOutputStream();
                    }
                    serve(sock.getInputStream());
                } catch (Exception e) {
                    System.out.println("Console gone: " + e);
                }
                out = null;
            }
        }
    }

    static void serve(InputStream in) throws Exception {
        StringBuilder frame = null;
        for (int c; (c = in.read()) >= 0;) {
            if (c == STX)
                frame = new StringBuilder().append(STX);
            else if (c == ETX && frame != null) {
                String s = frame.toString();
                frame = null;
                if (s.length() >= 45)
                    answer(s);
            } else if (frame != null)
                frame.append((char) c);
        }
    }

    static String crc(String data) {
        CRC32 crc = new CRC32();
        crc.update(data.getBytes(StandardCharsets.ISO_8859_1));
        return String.format("%08X", crc.getValue());
    }

    static synchronized void send(String cmd, String data) {
        try {
            if (out != null) {
                String dt = header + cmd + data;
                out.write((STX + dt + crc(dt) + ETX).getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        } catch (Exception e) {
            System.out.println("Send failed: " + e);
        }
    }

    static String[] find(String kind, String key) {
        for (String[] r : records)
            if (r[0].equals(kind) && r[1].equals(key))
                return r;
        return null;
    }

    static String pad(String s, int n) {
        return String.format("%-" + n + "s", s).substring(0, n);
    }

    static void answer(String s) {
        String body = s.substring(1, s.length() - 8);
        if (!crc(body).equals(s.substring(s.length() - 8))) {
            System.out.println("Bad checksum: " + s);
            return;
        }
        // Answers go back with the console's id and the two addresses swapped.
        header = s.substring(1, 5) + s.substring(20, 35) + s.substring(5, 20);
        String cmd = s.substring(35, 37);
        System.out.println("<- " + cmd + " " + s.substring(37, s.length() - 8));
        switch (cmd) {
        case "56":
            // card|no|status (1 ok, 2 blocked)|driver|vehicle|limit|pool
            String[] card = find("card", s.substring(37, 57).trim());
            if (card == null)
                send("57", s.substring(37, 57) + "0");
            else
                send("57", s.substring(37, 57) + card[2] + "  " + pad(card[3], 40) + pad("", 78)
                        + String.format("%013.2f", Double.parseDouble(card[5])) + pad(card[4], 10) + pad(card[6], 20));
            break;
        case "58":
            // card (20), pump (2), hose (1), 'A', amount (13), '0', 20 spaces, odometer (20),
            // 20 spaces: a request of another length is refused as status 3
            card = find("card", s.substring(37, 57).trim());
            int pump = Integer.parseInt(s.substring(57, 59));
            int hose = Integer.parseInt(s.substring(59, 60));
            if (card == null || !card[2].equals("1"))
                send("00", "2");
            else if (find("hose", pump + "/" + hose) == null || s.length() != 143)
                send("00", "3");
            else {
                System.out.println("odometer " + s.substring(95, 115).trim());
                authorized.put(pump, new double[] {hose, Double.parseDouble(s.substring(61, 74))});
                send("00", "1");
            }
            break;
        case "98":
            pump = Integer.parseInt(s.substring(37, 39));
            double[] sale = authorized.get(pump);
            if (sale == null)
                break;
            // hose|pump/hose|product|price
            String[] h = find("hose", pump + "/" + (int) sale[0]);
            double price = Double.parseDouble(h[3]);
            Date now = new Date();
            send("99", String.format("%06d", ++transNo) + " " + new SimpleDateFormat("yyyy/MM/dd").format(now)
                    + new SimpleDateFormat("HH:mm:ss").format(now) + String.format("%02d%02d", pump, (int) sale[0]) + "  "
                    + pad(h[2], 15) + String.format("%08.0f", price) + String.format("%08.3f", sale[1] / price)
                    + String.format("%010.0f", sale[1]));
            break;
        default:
            break;
        }
    }
}
