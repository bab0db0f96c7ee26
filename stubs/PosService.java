// Stand-in for the station's POS web service (SOAP 1.1, document/literal), for running and testing
// the payment console without the real service. JDK only; binds to 127.0.0.1.
// Start: java stubs/PosService.java [port] [data file]   (defaults: 8001, stubs/pos-data.txt)
// Answers GetSiteInfo, GetPumps, GetPumpsByIP, GetHoses, GetMemberGroup, GetMember, GetTransaction,
// SaveTransaction, GetVoucher and AuthUser from the data file; saved sales are kept in memory.
// Anything else gets a SOAP fault.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PosService {
    static final String NS = "http://taldera.com/paymentconsole/services/";

    // Each record is the '|'-separated fields of one data file line, kind first.
    static final List<String[]> records = new ArrayList<>();
    static final List<Sale> sales = new ArrayList<>();

    static class Sale {
        String transNo, transDate, productName, cardNo, customerName, memberCardNo, userId, userName;
        int pumpNo;
        String volume, price, amount;
        List<String[]> payments = new ArrayList<>(); // method, amount, refNo, verifyNo
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
        String dataFile = args.length > 1 ? args[1] : "stubs/pos-data.txt";
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("sale"))
                sales.add(parseSale(f));
            else
                records.add(f);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PosService::handle);
        server.start();
        System.out.println("POS web service stand-in on http://127.0.0.1:" + port + "/ServicePOS1.asmx");
    }

    // sale|transNo|date|pump|product|volume|price|amount|cardNo|customer|memberCardNo|userId|userName|method:amount:ref:verify;...
    static Sale parseSale(String[] f) {
        Sale s = new Sale();
        s.transNo = f[1]; s.transDate = f[2]; s.pumpNo = Integer.parseInt(f[3]); s.productName = f[4];
        s.volume = f[5]; s.price = f[6]; s.amount = f[7]; s.cardNo = f[8]; s.customerName = f[9];
        s.memberCardNo = f[10]; s.userId = f[11]; s.userName = f[12];
        for (String p : f[13].split(";"))
            if (!p.isEmpty())
                s.payments.add(p.split(":", -1));
        return s;
    }

    static void handle(HttpExchange ex) {
        String body;
        int status = 200;
        try {
            Element env = parse(ex.getRequestBody().readAllBytes());
            Element request = first(first(env, "Body"), null);
            body = answer(request.getLocalName(), request);
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        try {
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    // The first child element with that local name, or the first child element when name is null.
    static Element first(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || name.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }

    static String text(Element parent, String name) {
        Element e = first(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    static List<Element> all(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getLocalName()))
                list.add((Element) n);
        return list;
    }

    static List<String[]> find(String kind) {
        List<String[]> list = new ArrayList<>();
        for (String[] r : records)
            if (r[0].equals(kind))
                list.add(r);
        return list;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Elements named names[i] holding values[i].
    static String elems(String[] names, String... values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++)
            sb.append('<').append(names[i]).append('>').append(esc(values[i])).append("</").append(names[i]).append('>');
        return sb.toString();
    }

    static String answer(String op, Element req) throws Exception {
        StringBuilder r = new StringBuilder();
        switch (op) {
        case "GetSiteInfo":
            String[] site = find("site").get(0);
            r.append(elems(new String[] {"Site_ID", "Site_Nm1", "Site_Nm2", "Site_Nm3", "Site_Nm4", "Site_Footer1", "Site_Footer2", "Site_Footer3"},
                    site[1], site[2], site[3], site[4], site[5], site[6], site[7], site[8]));
            break;
        case "GetPumps":
        case "GetPumpsByIP":
            // pump|pumpId|console address
            for (String[] p : find("pump"))
                if (op.equals("GetPumps") || p[2].equals(text(req, "ip")))
                    r.append("<Pumps>").append(elems(new String[] {"PumpId"}, p[1])).append("</Pumps>");
            break;
        case "GetHoses":
            // hose|pumpId|hoseId|product
            for (String[] h : find("hose"))
                if (h[1].equals(text(req, "pumpId")))
                    r.append("<Hoses>").append(elems(new String[] {"PumpId", "HoseId", "ProductName"}, h[1], h[2], h[3])).append("</Hoses>");
            break;
        case "GetMemberGroup":
            // group|id|name|stsDefault
            for (String[] g : find("group"))
                r.append("<MemberGroups>").append(elems(new String[] {"MemberGroupId", "MemberGroupName", "StsDefault"}, g[1], g[2], g[3])).append("</MemberGroups>");
            break;
        case "GetMember":
            // member|id|name|groupId|groupName|cardNo
            for (String[] m : find("member"))
                if (m[5].equals(text(req, "cardNo")))
                    r.append("<Members>").append(elems(new String[] {"MemberId", "MemberName", "MemberGroupId", "MemberGroupName", "CardNo"}, m[1], m[2], m[3], m[4], m[5])).append("</Members>");
            break;
        case "AuthUser":
            // user|id|password|name
            String name = "";
            for (String[] u : find("user"))
                if (u[1].equals(text(req, "username")) && u[2].equals(text(req, "password")))
                    name = u[3];
            r.append(esc(name));
            break;
        case "GetTransaction":
            int pump = Integer.parseInt(text(req, "pumpId"));
            int num = Integer.parseInt(text(req, "num"));
            synchronized (sales) {
                for (int i = sales.size() - 1; i >= 0 && num > 0; i--) {
                    Sale s = sales.get(i);
                    if (s.pumpNo != pump)
                        continue;
                    num--;
                    r.append("<Transactions>").append(elems(new String[] {"TransNo", "TransDate", "PumpNo", "ProductName", "Volume", "Price", "Amount", "CardNo", "CustomerName", "MemberCardNo", "UserId", "UserName"},
                            s.transNo, s.transDate, String.valueOf(s.pumpNo), s.productName, s.volume, s.price, s.amount, s.cardNo, s.customerName, s.memberCardNo, s.userId, s.userName));
                    for (String[] p : s.payments)
                        r.append("<Payments>").append(elems(new String[] {"PaymentMethod", "PaymentAmount", "RefNo", "VerifyNo"}, p)).append("</Payments>");
                    r.append("</Transactions>");
                }
            }
            break;
        case "SaveTransaction":
            r.append(esc(save(first(req, "trx"))));
            break;
        case "GetVoucher":
            // voucher|no|type|nominal|active|expire|customerId|customerName|isValid
            for (String[] v : find("voucher")) {
                if (!v[1].equals(text(req, "voucherNo")))
                    continue;
                String usedOn = "";
                synchronized (sales) {
                    for (Sale s : sales)
                        for (String[] p : s.payments)
                            if (p[0].equals("VOUCHER") && p[2].equals(v[1]))
                                usedOn = s.transDate;
                }
                r.append("<Vouchers>").append(elems(new String[] {"VoucherNo", "VoucherType", "Nominal", "ActiveDate", "ExpireDate", "CustomerId", "CustomerName", "TransactionDate", "TransactionShift", "TransactionUnitNo", "TransactionUnitName", "IsValid", "IsUsed"},
                        v[1], v[2], v[3], v[4], v[5], v[6], v[7], usedOn, "0", "", "", v[8], usedOn.isEmpty() ? "0" : "1")).append("</Vouchers>");
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown operation " + op);
        }
        return "<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + r + "</" + op + "Result></" + op + "Response>";
    }

    // Stores the sale, replacing an earlier one of the same number; answers "" or why it refuses.
    static String save(Element trx) {
        if (trx == null || text(trx, "TransNo").isEmpty())
            return "No transaction number";
        boolean known = false;
        for (String[] p : find("pump"))
            known |= p[1].equals(text(trx, "PumpNo"));
        if (!known)
            return "Unknown pump " + text(trx, "PumpNo");
        Sale s = new Sale();
        s.transNo = text(trx, "TransNo"); s.transDate = text(trx, "TransDate"); s.pumpNo = Integer.parseInt(text(trx, "PumpNo"));
        s.productName = text(trx, "ProductName"); s.volume = text(trx, "Volume"); s.price = text(trx, "Price"); s.amount = text(trx, "Amount");
        s.cardNo = text(trx, "CardNo"); s.customerName = text(trx, "CustomerName"); s.memberCardNo = text(trx, "MemberCardNo");
        s.userId = text(trx, "UserId"); s.userName = text(trx, "UserName");
        for (Element p : all(trx, "Payments"))
            s.payments.add(new String[] {text(p, "PaymentMethod"), text(p, "PaymentAmount"), text(p, "RefNo"), text(p, "VerifyNo")});
        synchronized (sales) {
            int i = 0;
            while (i < sales.size() && !sales.get(i).transNo.equals(s.transNo))
                i++;
            if (i < sales.size())
                sales.set(i, s);
            else
                sales.add(s);
        }
        System.out.println("Saved " + s.transNo + " with " + s.payments.size() + " payment lines");
        return "";
    }
}
