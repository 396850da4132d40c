// Stands in for nothing of the app: a small writer of SQLite 3 database files (the documented
// file format: 4096-byte pages, UTF-8, one table b-tree per table with leaf and interior pages,
// records of NULL / integer / real / text), so that the server can hand out a database built from
// its data without a library. Tables only (no indexes, no overflow pages: a row must fit a page).
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Sqlite {
    private static final int PAGE = 4096;

    /** A table: its CREATE statement and its rows (values in column order: null, Number or String). */
    private static final class Table {
        final String sql;
        final List<Object[]> rows = new ArrayList<>();
        Table(String sql) { this.sql = sql; }
    }

    private final Map<String, Table> tables = new LinkedHashMap<>();

    /** Adds a table "name (col type, ...)"; columns are declared as given. */
    public Sqlite table(String name, String columns) {
        tables.put(name, new Table("CREATE TABLE " + name + " (" + columns + ")"));
        return this;
    }

    public Sqlite row(String table, Object... values) {
        Table t = tables.get(table);
        if (t == null) throw new IllegalArgumentException("no table " + table);
        t.rows.add(values);
        return this;
    }

    public int count(String table) { return tables.get(table).rows.size(); }

    /** A table's rows as written, in order. */
    public List<Object[]> rows(String table) { return tables.get(table).rows; }

    /** The database file. */
    public byte[] bytes() {
        List<byte[]> pages = new ArrayList<>();
        pages.add(null); // page 1: the schema, written last (it needs the root pages)
        List<Object[]> schema = new ArrayList<>();
        for (Map.Entry<String, Table> e : tables.entrySet()) {
            List<byte[]> cells = new ArrayList<>();
            long rowid = 1;
            for (Object[] r : e.getValue().rows) cells.add(leafCell(rowid++, record(r)));
            int root = tree(pages, cells);
            schema.add(new Object[] {"table", e.getKey(), e.getKey(), root, e.getValue().sql});
        }
        List<byte[]> cells = new ArrayList<>();
        long rowid = 1;
        for (Object[] r : schema) cells.add(leafCell(rowid++, record(r)));
        byte[] first = leafPage(cells, 0, cells.size(), 100);
        if (first == null) throw new IllegalStateException("schema does not fit page 1");
        pages.set(0, first);
        byte[] h = header(pages.size());
        System.arraycopy(h, 0, first, 0, 100);
        ByteArrayOutputStream out = new ByteArrayOutputStream(pages.size() * PAGE);
        for (byte[] p : pages) out.write(p, 0, PAGE);
        return out.toByteArray();
    }

    /** Writes the b-tree of cells (leaf cells in rowid order) and gives its root page number. */
    private static int tree(List<byte[]> pages, List<byte[]> cells) {
        // leaves
        List<int[]> level = new ArrayList<>(); // {page number, last rowid}
        int i = 0;
        do {
            int n = fit(cells, i, 8);
            byte[] p = leafPage(cells, i, i + n, 0);
            pages.add(p);
            level.add(new int[] {pages.size(), n == 0 ? 0 : (int) rowidOf(cells.get(i + n - 1))});
            i += n;
        } while (i < cells.size());
        // interior levels
        while (level.size() > 1) {
            List<int[]> up = new ArrayList<>();
            int k = 0;
            while (k < level.size()) {
                // children k..j-1 go left of cells, child j is the right-most pointer
                List<byte[]> ic = new ArrayList<>();
                int used = 12, j = k;
                while (j + 1 < level.size()) {
                    byte[] c = interiorCell(level.get(j)[0], level.get(j)[1]);
                    if (used + c.length + 2 > PAGE) break;
                    ic.add(c);
                    used += c.length + 2;
                    j++;
                }
                byte[] p = new byte[PAGE];
                p[0] = 0x05;
                put2(p, 3, ic.size());
                int content = PAGE;
                for (int c = 0; c < ic.size(); c++) {
                    content -= ic.get(c).length;
                    System.arraycopy(ic.get(c), 0, p, content, ic.get(c).length);
                    put2(p, 12 + 2 * c, content);
                }
                put2(p, 5, content);
                put4(p, 8, level.get(j)[0]);
                pages.add(p);
                up.add(new int[] {pages.size(), level.get(j)[1]});
                k = j + 1;
            }
            level = up;
        }
        return level.get(0)[0];
    }

    /** How many cells from i fit one leaf page with a header of hdr bytes. */
    private static int fit(List<byte[]> cells, int i, int hdr) {
        int used = hdr, n = 0;
        while (i + n < cells.size() && used + cells.get(i + n).length + 2 <= PAGE) {
            used += cells.get(i + n).length + 2;
            n++;
        }
        if (n == 0 && i < cells.size()) throw new IllegalStateException("row too large for a page");
        return n;
    }

    private static byte[] leafPage(List<byte[]> cells, int from, int to, int offset) {
        byte[] p = new byte[PAGE];
        int used = offset + 8;
        for (int c = from; c < to; c++) used += cells.get(c).length + 2;
        if (used > PAGE) return null;
        p[offset] = 0x0D;
        put2(p, offset + 3, to - from);
        int content = PAGE;
        for (int c = from; c < to; c++) {
            byte[] cell = cells.get(c);
            content -= cell.length;
            System.arraycopy(cell, 0, p, content, cell.length);
            put2(p, offset + 8 + 2 * (c - from), content);
        }
        put2(p, offset + 5, content);
        return p;
    }

    private static byte[] header(int pageCount) {
        byte[] h = new byte[100];
        byte[] magic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(magic, 0, h, 0, 16);
        put2(h, 16, PAGE);
        h[18] = 1; h[19] = 1; h[20] = 0; h[21] = 64; h[22] = 32; h[23] = 32;
        put4(h, 24, 1);           // file change counter
        put4(h, 28, pageCount);   // size in pages
        put4(h, 40, 1);           // schema cookie
        put4(h, 44, 4);           // schema format
        put4(h, 56, 1);           // UTF-8
        put4(h, 92, 1);           // version-valid-for
        put4(h, 96, 3045000);     // writer version
        return h;
    }

    private static long rowidOf(byte[] leafCell) {
        int[] pos = {0};
        varint(leafCell, pos);
        return varint(leafCell, pos);
    }

    private static byte[] leafCell(long rowid, byte[] payload) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        putVarint(b, payload.length);
        putVarint(b, rowid);
        b.write(payload, 0, payload.length);
        return b.toByteArray();
    }

    private static byte[] interiorCell(int child, long rowid) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(child >>> 24); b.write(child >>> 16); b.write(child >>> 8); b.write(child);
        putVarint(b, rowid);
        return b.toByteArray();
    }

    /** A record: the header of serial types, then the values. */
    static byte[] record(Object[] values) {
        ByteArrayOutputStream types = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
        for (Object v : values) {
            if (v == null) {
                putVarint(types, 0);
            } else if (v instanceof Double || v instanceof Float) {
                putVarint(types, 7);
                long bits = Double.doubleToLongBits(((Number) v).doubleValue());
                for (int s = 56; s >= 0; s -= 8) body.write((int) (bits >>> s));
            } else if (v instanceof Number || v instanceof Boolean) {
                long n = v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).longValue();
                int len; int type;
                if (n == 0) { type = 8; len = 0; }
                else if (n == 1) { type = 9; len = 0; }
                else if (n >= -128 && n <= 127) { type = 1; len = 1; }
                else if (n >= -32768 && n <= 32767) { type = 2; len = 2; }
                else if (n >= -8388608 && n <= 8388607) { type = 3; len = 3; }
                else if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) { type = 4; len = 4; }
                else if (n >= -(1L << 47) && n < (1L << 47)) { type = 5; len = 6; }
                else { type = 6; len = 8; }
                putVarint(types, type);
                for (int s = (len - 1) * 8; s >= 0; s -= 8) body.write((int) (n >>> s));
            } else {
                byte[] t = v.toString().getBytes(StandardCharsets.UTF_8);
                putVarint(types, 2L * t.length + 13);
                body.write(t, 0, t.length);
            }
        }
        byte[] ty = types.toByteArray();
        int hl = ty.length + 1;
        if (varintLen(hl) > 1) hl = ty.length + varintLen(ty.length + 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putVarint(out, hl);
        out.write(ty, 0, ty.length);
        byte[] bd = body.toByteArray();
        out.write(bd, 0, bd.length);
        return out.toByteArray();
    }

    private static int varintLen(long v) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        putVarint(b, v);
        return b.size();
    }

    /** SQLite's big-endian varint: 7 bits a byte, high bit = more; the 9th byte carries 8 bits. */
    static void putVarint(ByteArrayOutputStream out, long v) {
        if ((v & (0xffL << 56)) != 0) {
            byte[] buf = new byte[9];
            buf[8] = (byte) v;
            v >>>= 8;
            for (int i = 7; i >= 0; i--) {
                buf[i] = (byte) ((v & 0x7f) | 0x80);
                v >>>= 7;
            }
            out.write(buf, 0, 9);
            return;
        }
        byte[] buf = new byte[10];
        int n = 0;
        do {
            buf[n++] = (byte) ((v & 0x7f) | 0x80);
            v >>>= 7;
        } while (v != 0);
        buf[0] &= 0x7f;
        for (int i = n - 1; i >= 0; i--) out.write(buf[i]);
    }

    private static long varint(byte[] b, int[] pos) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            int c = b[pos[0]++] & 0xff;
            v = (v << 7) | (c & 0x7f);
            if ((c & 0x80) == 0) return v;
        }
        return (v << 8) | (b[pos[0]++] & 0xff);
    }

    private static void put2(byte[] b, int at, int v) { b[at] = (byte) (v >>> 8); b[at + 1] = (byte) v; }

    private static void put4(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24); b[at + 1] = (byte) (v >>> 16); b[at + 2] = (byte) (v >>> 8); b[at + 3] = (byte) v;
    }
}
