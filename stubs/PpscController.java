// Plain stand-in for the station's PPSC pump controller, so the payment console's PPSC mode can run
// without pumps. JDK only; binds to 127.0.0.1 and serves one console at a time.
// Start: java stubs/PpscController.java [port] [data file]   (defaults: 9001, stubs/ppsc-data.txt)
// Frames are STX #pump#hose#cmd#fields...# ETX. It answers the console's requests from the data
// file, sends pump states (003) on connect and while an authorized pump delivers, and the sale that
// follows an authorization (501 or 503). A line typed on its standard input, e.g. #00#00#910#, is
// sent to the console as one frame.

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

public class PpscController {
    static final char STX = 2, ETX = 3;
    static final int LOCKED = 3, AUTHORISED = 10, DELIVERING = 12, FINISHED = 16;

    // Each record is the '|'-separated fields of one data file line, kind first.
    static final List<String[]> records = new ArrayList<>();
    // Last sale of each pump: pump, hose, transNo, amount, volume, price, date, time, user, product,
    // odometer, vehicle, then payment lines of four fields.
    static final Map<Integer, List<String>> sales = new HashMap<>();
    static final Map<Integer, Integer> states = new HashMap<>();
    static final Map<String, Integer> cardsInUse = new HashMap<>();
    static int transNo = 1000;
    static OutputStream out;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9001;
        String dataFile = args.length > 1 ? args[1] : "stubs/ppsc-data.txt";
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            records.add(f);
            if (f[0].equals("pump"))
                states.put(Integer.parseInt(f[1]), LOCKED);
            if (f[0].equals("sale"))
                sales.put(Integer.parseInt(f[1]), new ArrayList<>(List.of(f).subList(1, f.length)));
        }
        Thread stdin = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null;)
                    if (!line.isBlank())
                        send(line.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        stdin.setDaemon(true);
        stdin.start();
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("PPSC stand-in on 127.0.0.1:" + port);
            while (true) {
                try (Socket sock = server.accept()) {
                    serve(sock);
                } catch (Exception e) {
                    System.out.println("Console gone: " + e);
                }
                out = null;
            }
        }
    }

    static void serve(Socket sock) throws Exception {
        synchronized (PpscController.class) {
            out = sock.getOutputStream();
        }
        for (Map.Entry<Integer, Integer> s : states.entrySet())
            state(s.getKey(), 0, s.getValue());
        InputStream in = sock.getInputStream();
        StringBuilder frame = null;
        for (int c; (c = in.read()) >= 0;) {
            if (c == STX)
                frame = new StringBuilder();
            else if (c == ETX && frame != null) {
                String[] cmd = frame.toString().split("#", -1);
                frame = null;
                if (cmd.length > 3)
                    answer(cmd);
            } else if (frame != null)
                frame.append((char) c);
        }
    }

    static synchronized void send(String body) {
        try {
            if (out != null) {
                out.write((STX + body + ETX).getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        } catch (Exception e) {
            System.out.println("Send failed: " + e);
        }
    }

    static List<String[]> find(String kind) {
        List<String[]> list = new ArrayList<>();
        for (String[] r : records)
            if (r[0].equals(kind))
                list.add(r);
        return list;
    }

    static String[] find(String kind, String key) {
        for (String[] r : find(kind))
            if (r[1].equals(key))
                return r;
        return null;
    }

    static String join(List<String> fields) {
        return String.join("#", fields) + "#";
    }

    static void state(int pump, int hose, int state) {
        states.put(pump, state);
        send("#" + pump + "#" + hose + "#003#" + state + "#" + product(pump, hose) + "#");
    }

    static String product(int pump, int hose) {
        for (String[] h : find("hose"))
            if (h[1].equals(String.valueOf(pump)) && h[2].equals(String.valueOf(hose)))
                return h[3];
        return "";
    }

    static void answer(String[] cmd) {
        String code = cmd[3];
        if (!code.equals("001") && !code.equals("002"))
            System.out.println("<- " + String.join("#", cmd));
        int pump = cmd[1].matches("\\d+") ? Integer.parseInt(cmd[1]) : 0;
        int hose = cmd[2].matches("\\d+") ? Integer.parseInt(cmd[2]) : 0;
        switch (code) {
        case "410":
        case "411":
            String[] lines = find(code.equals("410") ? "header" : "footer").get(0);
            send("#00#00#" + (code.equals("410") ? "400" : "401") + "#" + lines[1] + "#" + lines[2] + "#" + lines[3] + "#");
            break;
        case "413":
            String[] setting = find("setting").get(0);
            send("#00#00#403#" + setting[1] + "#" + setting[2] + "#" + setting[3] + "#");
            break;
        case "414":
        case "415":
        case "416":
            String kind = code.equals("414") ? "pump" : code.equals("415") ? "hose" : "product";
            List<String> fields = new ArrayList<>();
            for (String[] r : find(kind))
                fields.addAll(List.of(r).subList(1, kind.equals("pump") ? 2 : r.length));
            send("#00#00#" + (code.equals("414") ? "404" : code.equals("415") ? "405" : "406") + "#" + find(kind).size() + "#" + join(fields));
            break;
        case "512":
            List<String> sale = sales.get(pump);
            if (sale == null)
                break;
            // A sale paid in cash alone goes as 500, one with other payment lines as 502.
            boolean cash = sale.size() == 16 && sale.get(12).equals("CASH");
            List<String> head = new ArrayList<>(sale.subList(0, 2));
            head.add(cash ? "500" : "502");
            head.addAll(sale.subList(2, 10));
            if (!cash) {
                head.addAll(sale.subList(10, 12));
                head.add(String.valueOf((sale.size() - 12) / 4));
                head.addAll(sale.subList(12, sale.size()));
            }
            send("#" + join(head));
            break;
        case "202":
            // #pump#hose#202#transNo#odometer#vehicle#count#lines...
            List<String> old = sales.get(pump);
            if (old != null && old.get(2).equals(cmd[4])) {
                List<String> changed = new ArrayList<>(old.subList(0, 10));
                changed.add(cmd[5]);
                changed.add(cmd[6]);
                changed.addAll(List.of(cmd).subList(8, 8 + 4 * Integer.parseInt(cmd[7])));
                sales.put(pump, changed);
                useVouchers(changed.subList(12, changed.size()));
                send("#" + cmd[1] + "#" + cmd[2] + "#201#");
            }
            break;
        case "600":
            // card|no|pool|driver|vehicle|limit|password|status (ok, blocked, customer_blocked)
            String[] card = find("card", cmd[4]);
            if (card == null)
                send("#00#00#907#");
            else if (card[7].equals("blocked"))
                send("#00#00#905#");
            else if (card[7].equals("customer_blocked"))
                send("#00#00#906#");
            else
                send("#00#00#601#" + card[2] + "#" + card[3] + "#" + card[4] + "#" + card[5] + "#");
            break;
        case "602":
            card = find("card", cmd[5]);
            send(card != null && card[6].equals(cmd[6]) ? "#00#00#603#" : "#00#00#909#");
            break;
        case "604":
            card = find("card", cmd[5]);
            Integer inUse = card == null ? null : cardsInUse.get(card[1]);
            if (product(pump, hose).isEmpty())
                send("#" + pump + "#" + hose + "#903#");
            else if (states.getOrDefault(pump, LOCKED) != LOCKED)
                send("#" + pump + "#" + hose + "#904#");
            else if (inUse != null && inUse != pump)
                send("#" + pump + "#" + hose + "#912#");
            else if (card == null || !card[6].equals(cmd[6]))
                send("#" + pump + "#" + hose + "#909#");
            else
                send("#" + pump + "#" + hose + "#605#");
            break;
        case "606":
        case "608":
            // 608: #pump#hose#608#amount#card#password#odometer#; 606 has 1 in place of the amount
            // and fills up to the card's limit.
            card = find("card", cmd[5]);
            if (card == null || !card[6].equals(cmd[6])) {
                send("#" + pump + "#" + hose + "#909#");
                break;
            }
            cardsInUse.put(card[1], pump);
            send("#" + pump + "#" + hose + "#607#");
            deliver(pump, hose, Double.parseDouble(code.equals("608") ? cmd[4] : card[5]), cmd[7], card[4], null, card[1]);
            break;
        case "650":
            // #pump#hose#650#amount#odometer#vehicle#count#lines...
            send("#" + pump + "#" + hose + "#651#");
            useVouchers(List.of(cmd).subList(8, 8 + 4 * Integer.parseInt(cmd[7])));
            deliver(pump, hose, Double.parseDouble(cmd[4]), cmd[5], cmd[6],
                    List.of(cmd).subList(8, 8 + 4 * Integer.parseInt(cmd[7])), null);
            break;
        case "700":
            state(pump, hose, LOCKED);
            send("#" + pump + "#" + hose + "#700#");
            break;
        case "750":
            // voucher|no|type|nominal|active|expire|customer|valid|used|used date
            String[] v = find("voucher", cmd[4]);
            if (v == null)
                send("#00#00#913#");
            else
                send("#00#00#751#" + join(List.of(v).subList(1, v.length)));
            break;
        default:
            break;
        }
    }

    // Marks the vouchers that payment lines name as used today.
    static void useVouchers(List<String> lines) {
        for (int i = 0; i + 2 < lines.size(); i += 4) {
            String[] v = find("voucher", lines.get(i + 2));
            if (lines.get(i).equals("VOUCHER") && v != null) {
                v[8] = "1";
                v[9] = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            }
        }
    }

    // Runs the pump through its states on another thread, then sends the sale: 501 for a card
    // (lines == null), 503 with the payment lines of the authorization.
    static void deliver(int pump, int hose, double amount, String odometer, String vehicle, List<String> lines, String cardNo) {
        new Thread(() -> {
            try {
                double price = 0;
                for (String[] p : find("product"))
                    if (p[1].equals(product(pump, hose)))
                        price = Double.parseDouble(p[2]);
                int[] steps = {AUTHORISED, DELIVERING, FINISHED, LOCKED};
                for (int s : steps) {
                    Thread.sleep(500);
                    state(pump, hose, s);
                }
                Date now = new Date();
                List<String> sale = new ArrayList<>(List.of(String.valueOf(pump), String.valueOf(hose), "T" + (++transNo),
                        String.valueOf(amount), String.format("%.3f", amount / price), String.valueOf(price),
                        new SimpleDateFormat("dd/MM/yy").format(now), new SimpleDateFormat("HH:mm:ss").format(now),
                        "PPSC", product(pump, hose), odometer, vehicle));
                if (lines != null)
                    sale.addAll(lines);
                else
                    sale.addAll(List.of("RFID", String.valueOf(amount), cardNo, ""));
                sales.put(pump, sale);
                cardsInUse.remove(cardNo);
                List<String> msg = new ArrayList<>(sale.subList(0, 2));
                msg.add(lines == null ? "501" : "503");
                msg.addAll(sale.subList(2, lines == null ? 10 : 12));
                if (lines != null) {
                    msg.add(String.valueOf(lines.size() / 4));
                    msg.addAll(lines);
                }
                send("#" + join(msg));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }).start();
    }
}
