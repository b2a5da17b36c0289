/*
 * Part of the stand-in for the app's booking API server (see ApiServer): a small JSON reader for
 * its data file and writer for its replies, since the JDK has none. Objects are LinkedHashMaps,
 * arrays Lists, numbers Long or Double.
 */
package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        return new Json(text).value();
    }

    private Object value() {
        ws();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            i++;
            if (ws() == '}') {
                i++;
                return map;
            }
            // Any character other than a comma after a member ends the object, whether or not it
            // is '}'.
            for (char sep = ','; sep == ','; sep = s.charAt(i++)) { // ends past the '}'
                ws();
                String key = string();
                ws();
                // The character after the key is skipped without checking that it is the colon
                // JSON requires.
                i++; // ':'
                map.put(key, value());
                ws();
            }
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            i++;
            if (ws() == ']') {
                i++;
                return list;
            }
            for (char sep = ','; sep == ','; sep = s.charAt(i++)) { // ends past the ']'
                list.add(value());
                ws();
            }
            return list;
        }
        if (c == '"') return string();
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String number = s.substring(start, i);
        if (number.isEmpty()) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
        // A run of sign, digit, dot and e characters is taken without checking JSON's number
        // grammar; "3" gives Long 3, while "3.0" or "1e5" gives a Double.
        return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
    }

    private char ws() {
        while (Character.isWhitespace(s.charAt(i))) i++;
        return s.charAt(i);
    }

    private String string() {
        StringBuilder sb = new StringBuilder();
        i++; // opening quote
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            c = s.charAt(i++);
            switch (c) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(v); // Number, Boolean or null
        }
    }
}
