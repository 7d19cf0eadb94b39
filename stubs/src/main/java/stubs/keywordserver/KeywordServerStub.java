/*
 * Stand-in for the keyword server, which can't be had here. It serves the two APIs that
 * KeywordDataUpdater calls, from a plain data file (see keywords.txt beside the pom):
 * POST /api/client/update.html answers a serialized TargetKeywordData, and
 * POST /api/client/submit.html adds the posted hit counts to running totals.
 */
package stubs.keywordserver;

import com.netease.is.keyword.KeywordLevel;
import com.netease.is.keyword.remote.KeywordInfo;
import com.netease.is.keyword.remote.KeywordSetInfo;
import com.netease.is.keyword.remote.TargetKeywordData;
import com.netease.is.keyword.utils.KeywordUtils;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Serves two HTTP endpoints on the loopback address, both behind Basic authentication, from a
 * whitespace-separated data file. update decodes a form body and collects the target, set and word
 * lines for the requested target id. It answers a serialized TargetKeywordData with SC_ERROR when
 * no target line matches or the levels are invalid, and with SC_NONEDD when the posted
 * lastModifiedTime is not older than the file's modification time. Otherwise it answers the sets
 * of the requested levels, with their valid keywords, dropping pinyin keywords unless
 * pinyinEnabled is set. submit deserializes a map of counts and adds it to totals under the
 * instance lock, and getTotals returns a copy.
 */
public class KeywordServerStub {
    private final File dataFile;
    private final Map<String, Integer> totals = new TreeMap<String, Integer>();
    private HttpServer server;

    public KeywordServerStub(File dataFile) {
        this.dataFile = dataFile;
    }

    /** Listens on the loopback address; both paths take HTTP Basic authentication. */
    public void start(int port, final String user, final String password) throws IOException {
        BasicAuthenticator authenticator = new BasicAuthenticator("keyword") {
            @Override
            public boolean checkCredentials(String u, String p) {
                return user.equals(u) && password.equals(p);
            }
        };
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/client/update.html", this::update).setAuthenticator(authenticator);
        server.createContext("/api/client/submit.html", this::submit).setAuthenticator(authenticator);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Map<String, Integer> getTotals() {
        return new TreeMap<String, Integer>(totals);
    }

    private void update(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        oos.writeObject(targetData(form));
        oos.close();
        exchange.sendResponseHeaders(200, bytes.size());
        OutputStream out = exchange.getResponseBody();
        bytes.writeTo(out);
        out.close();
    }

    private TargetKeywordData targetData(Map<String, String> form) throws IOException {
        String productKey = form.get("productKey");
        String levels = form.get("levels");
        int targetId = NumberUtils.toInt(form.get("targetId"), -1);
        boolean pinyinEnabled = Boolean.parseBoolean(form.get("pinyinEnabled"));
        long lastModifiedTime = NumberUtils.toLong(form.get("lastModifiedTime"), -1L);
        long fileTime = dataFile.lastModified();

        TargetKeywordData data = new TargetKeywordData();
        List<KeywordSetInfo> sets = new ArrayList<KeywordSetInfo>();
        List<String[]> words = new ArrayList<String[]>();
        boolean found = false;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 6);
            if (f[0].equals("target") && f.length == 5 && f[1].equals(productKey)
                    && NumberUtils.toInt(f[3]) == targetId) {
                found = true;
                data.setProductId(Integer.parseInt(f[2]));
                data.setTargetId(targetId);
                data.setTargetName(f[4]);
            } else if (f[0].equals("set") && f.length == 6 && NumberUtils.toInt(f[2]) == targetId) {
                KeywordSetInfo set = new KeywordSetInfo();
                set.setKeywordSetId(Integer.parseInt(f[1]));
                set.setKeywordTargetId(targetId);
                set.setLevel(KeywordLevel.valueOf(f[3].toUpperCase()).getValue());
                set.setMatchOrder(Integer.parseInt(f[4]));
                set.setKeywordSetName(f[5]);
                if (levels != null && Arrays.asList(levels.toLowerCase().split(",")).contains(f[3].toLowerCase())) {
                    sets.add(set);
                }
            } else if (f[0].equals("word")) {
                words.add(line.trim().split("\\s+", 4));
            }
        }
        if (!found || !KeywordUtils.isValidLevels(levels)) {
            data.setStatus(TargetKeywordData.SC_ERROR);
            return data;
        }
        if (lastModifiedTime >= fileTime) {
            data.setStatus(TargetKeywordData.SC_NONEDD);
            return data;
        }
        Set<Integer> setIds = new HashSet<Integer>();
        for (KeywordSetInfo set : sets) {
            setIds.add(set.getKeywordSetId());
        }
        List<KeywordInfo> keywords = new ArrayList<KeywordInfo>();
        for (String[] f : words) {
            String keyword = f.length == 4 ? KeywordUtils.normalize(f[3]) : "";
            if (!KeywordUtils.isValidKeyword(keyword)) {
                System.out.println("skipped an invalid keyword: " + Arrays.toString(f));
            } else if (setIds.contains(Integer.parseInt(f[1]))
                    && (pinyinEnabled || !KeywordUtils.isValidPinyinKeyword(keyword))) {
                KeywordInfo info = new KeywordInfo();
                info.setKeyword(keyword);
                info.setKeywordSetId(Integer.parseInt(f[1]));
                info.setCategoryId(Integer.parseInt(f[2]));
                keywords.add(info);
            }
        }
        data.setStatus(TargetKeywordData.SC_OK);
        data.setLastModifiedTime(fileTime);
        data.setKeywordSets(sets);
        data.setKeywords(keywords);
        return data;
    }

    @SuppressWarnings("unchecked")
    private void submit(HttpExchange exchange) throws IOException {
        Map<String, Integer> counts;
        try {
            counts = (Map<String, Integer>) new ObjectInputStream(exchange.getRequestBody()).readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        synchronized (this) {
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                Integer total = totals.get(entry.getKey());
                totals.put(entry.getKey(), (total == null ? 0 : total) + entry.getValue());
                System.out.println(entry.getKey() + "=" + entry.getValue());
            }
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Arguments: port user password dataFile */
    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: KeywordServerStub <port> <user> <password> <data file>");
            System.exit(2);
        }
        new KeywordServerStub(new File(args[3])).start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("keyword server stand-in on localhost:" + args[0] + ", data " + args[3]);
    }
}
