// Plain stand-ins for the serial devices of the payment console: the BCA, Mandiri and MyPertamina
// card terminals and the RFID card reader. Each runs on the device end of a pseudo-terminal pair
// made with socat; the console opens the other end through gnu.io. JDK only.
// Start: java stubs/SerialDevices.java KIND DEVICE [LIMIT]
//   KIND: bca, mandiri, myptm or rfid; DEVICE: the device end, e.g. /tmp/ttyBCA1;
//   LIMIT: terminals decline a sale above this amount (default 1000000).
// The terminals answer each request as the console's EdcBca, EdcMandiri and MyPertamina frame and
// cut it. The reader sends STX, the card number and CR for each card number typed on its input.

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SerialDevices {
    static final int STX = 2, ETX = 3, ACK = 6, NAK = 0x15, CR = 13;
    static InputStream in;
    static OutputStream out;
    static double limit;
    static int invoice = 0;

    public static void main(String[] args) throws Exception {
        in = new FileInputStream(args[1]);
        out = new FileOutputStream(args[1]);
        limit = args.length > 2 ? Double.parseDouble(args[2]) : 1000000;
        System.out.println(args[0] + " stand-in on " + args[1]);
        switch (args[0]) {
        case "bca": bca(); break;
        case "mandiri": mandiri(); break;
        case "myptm": myPertamina(); break;
        case "rfid": rfid(); break;
        default: throw new IllegalArgumentException("Unknown device " + args[0]);
        }
    }

    static int next() throws Exception {
        int c = in.read();
        if (c < 0)
            throw new IllegalStateException("Port closed");
        return c;
    }

    static String read(int n) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append((char) next());
        return sb.toString();
    }

    static void write(String s) throws Exception {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    static int xor(String s) {
        int x = 0;
        for (char c : s.toCharArray())
            x ^= c;
        return x;
    }

    static String pad(String s, int n) {
        return String.format("%-" + n + "s", s).substring(0, n);
    }

    static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    // Sends the answer until the console acknowledges it, three times at most.
    static void answer(String frame) throws Exception {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(1000);
            write(frame);
            int c = next();
            System.out.println("answered, console sent " + c);
            if (c == ACK)
                return;
        }
    }

    // Request: STX, length in BCD (2), 150-byte message, ETX, LRC over length..ETX.
    static void bca() throws Exception {
        while (true) {
            if (next() != STX)
                continue;
            String len = read(2);
            int l = (len.charAt(0) >> 4) * 1000 + (len.charAt(0) & 15) * 100 + (len.charAt(1) >> 4) * 10 + (len.charAt(1) & 15);
            String msg = read(l);
            int etx = next();
            int lrc = next();
            if (etx != ETX || lrc != xor(len + msg + (char) ETX)) {
                write("" + (char) NAK);
                continue;
            }
            write("" + (char) ACK);
            String type = msg.substring(1, 3);
            double amount = Long.parseLong(msg.substring(3, 15)) / 100.0;
            boolean sale = type.equals("01");
            boolean approved = !sale || amount <= limit;
            System.out.println("BCA request " + type + " amount " + amount + (approved ? " approved" : " declined"));
            String res = msg.substring(0, 1) + type + msg.substring(3, 15) + msg.substring(15, 27)
                    + pad(sale ? "455633******1234" : "", 19) + "2812" + (approved ? "00" : "51")
                    + pad(sale ? now("HHmmss") + "000001" : "", 12) + pad(sale && approved ? String.format("%06d", 100000 + (++invoice)) : "", 6)
                    + now("yyyyMMdd") + now("HHmmss") + pad("000885000123456", 15) + pad("BCA00001", 8) + "N"
                    + pad(sale ? "BUDI SANTOSO" : "", 26) + pad("", 16) + pad(sale ? String.format("%06d", invoice) : "", 6);
            res = pad(res, 200);
            String length = "" + (char) 0x02 + (char) 0x00;
            answer((char) STX + length + res + (char) ETX + (char) xor(length + res + (char) ETX));
        }
    }

    // Request: STX, 0x01, version, type, amount (12), 22 zeros, ETX, XOR over 0x01..ETX.
    static void mandiri() throws Exception {
        while (true) {
            if (next() != STX)
                continue;
            StringBuilder sb = new StringBuilder();
            for (int c; (c = next()) != ETX;)
                sb.append((char) c);
            String msg = sb.append((char) ETX).toString();
            if (next() != xor(msg)) {
                write("" + (char) NAK);
                continue;
            }
            write("" + (char) ACK);
            double amount = Long.parseLong(msg.substring(3, 15));
            String res;
            if (msg.charAt(1) == '3') {
                System.out.println("Mandiri settlement");
                res = "MDR00001|SETTLEMENT OK";
            } else {
                boolean approved = amount <= limit;
                System.out.println("Mandiri sale " + amount + (approved ? " approved" : " declined"));
                res = String.join("|", "MDR00001", "000071000123456", "DEBIT", "6032********5678", "00", "SALE", "", "",
                        now("dd/MM/yy"), now("HH:mm:ss"), String.format("%06d", ++invoice),
                        approved ? String.format("%06d", 200000 + invoice) : "", String.format("%,.0f", amount));
            }
            answer((char) STX + "\u0001100" + "0" + res + (char) ETX);
        }
    }

    // Request: type (4), product (20), amount (10), volume (10), time (14), LRC. The answer comes
    // whole: type, status, then reference (20) and card (16), or a message (60); LRC.
    static void myPertamina() throws Exception {
        while (true) {
            String msg = read(58);
            int lrc = next();
            if (lrc != xor(msg)) {
                write("" + (char) NAK);
                continue;
            }
            write("" + (char) ACK);
            String type = msg.substring(0, 4);
            double amount = Double.parseDouble(msg.substring(24, 34).trim());
            boolean approved = amount <= limit;
            System.out.println("MyPertamina " + type + " " + amount + (approved ? " approved" : " declined"));
            String res = approved ? type + "0000" + pad("MP" + now("yyyyMMddHHmmss") + String.format("%04d", ++invoice), 20) + "6019000011112222"
                    : type + "0051" + pad("Balance is not enough", 60);
            Thread.sleep(1000);
            write(res + (char) xor(res));
            System.out.println("answered, console sent " + next());
        }
    }

    // Each card number typed on the input is sent as STX, number, CR.
    static void rfid() throws Exception {
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = stdin.readLine()) != null;)
            if (!line.isBlank()) {
                write((char) STX + line.trim() + (char) CR);
                System.out.println("Card " + line.trim() + " tapped");
            }
    }
}
