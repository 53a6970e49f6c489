/*
 * Stand-in for iFlytek MSC (com.iflytek.cloud), the vendor speech engine (wake word and offline
 * grammar recognition), which no registry here serves: only the members this app calls.
 */
package com.iflytek.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A grammar in iFlytek's BNF ("#BNF+IAT 1.0 UTF-8;", "!grammar NAME;", "!slot <s>;", "!start <r>;",
 * rules "<r>:a!id(1)|b <s>[c](d|e);"), and the engine's matching of a text against it: the words
 * of the first way the grammar holds the whole text, each with its slot (the nearest rule declared
 * a slot) and its id.
 */
final class Bnf {
    /** One word heard: its text, its grammar id (or null) and its slot. */
    static final class Word {
        final String text;
        final Integer id;
        final String slot;

        Word(String text, Integer id, String slot) {
            this.text = text;
            this.id = id;
            this.slot = slot;
        }
    }

    /** An alternative (kind '|'), a sequence ('&'), an optional ('['), a word ('w') or a rule ('<'). */
    private static final class Node {
        final char kind;
        final List<Node> parts = new ArrayList<>();
        String text;
        Integer id;

        Node(char kind) {
            this.kind = kind;
        }
    }

    final String name;
    private final String start;
    private final Set<String> slots = new HashSet<>();
    private final Map<String, Node> rules = new HashMap<>();
    private String src;
    private int at;

    /** Throws IllegalArgumentException where the text is not such a grammar. */
    Bnf(String text) {
        String name = null, start = null;
        for (String statement : text.replaceAll("(?m)^#.*$", "").split(";")) {
            String s = statement.trim();
            if (s.isEmpty()) continue;
            if (s.startsWith("!grammar")) name = s.substring(8).trim();
            else if (s.startsWith("!slot")) slots.add(ruleName(s.substring(5).trim()));
            else if (s.startsWith("!start")) start = ruleName(s.substring(6).trim());
            else {
                int colon = s.indexOf(':');
                if (colon < 0) throw new IllegalArgumentException("not a rule: " + s);
                src = s.substring(colon + 1);
                at = 0;
                Node body = alternatives();
                if (at < src.length()) throw new IllegalArgumentException("unexpected '" + src.charAt(at) + "' in " + s);
                rules.put(ruleName(s.substring(0, colon).trim()), body);
            }
        }
        if (name == null || start == null) throw new IllegalArgumentException("no !grammar or !start");
        this.name = name;
        this.start = start;
        for (Node rule : rules.values()) check(rule);
        if (!rules.containsKey(start)) throw new IllegalArgumentException("no rule <" + start + ">");
    }

    private static String ruleName(String s) {
        if (!s.startsWith("<") || !s.endsWith(">")) throw new IllegalArgumentException("not a rule name: " + s);
        return s.substring(1, s.length() - 1);
    }

    private void check(Node node) {
        if (node.kind == '<' && !rules.containsKey(node.text)) throw new IllegalArgumentException("no rule <" + node.text + ">");
        for (Node part : node.parts) check(part);
    }

    private Node alternatives() {
        Node alt = new Node('|');
        alt.parts.add(sequence());
        while (at < src.length() && src.charAt(at) == '|') {
            at++;
            alt.parts.add(sequence());
        }
        return alt;
    }

    private Node sequence() {
        Node seq = new Node('&');
        while (true) {
            while (at < src.length() && Character.isWhitespace(src.charAt(at))) at++;
            if (at >= src.length() || "|)]".indexOf(src.charAt(at)) >= 0) return seq;
            char c = src.charAt(at);
            if (c == '(' || c == '[') {
                at++;
                Node inner = alternatives();
                char close = c == '(' ? ')' : ']';
                if (at >= src.length() || src.charAt(at) != close) throw new IllegalArgumentException("no '" + close + "' in " + src);
                at++;
                if (c == '[') {
                    Node optional = new Node('[');
                    optional.parts.add(inner);
                    seq.parts.add(optional);
                } else seq.parts.add(inner);
            } else if (c == '<') {
                int end = src.indexOf('>', at);
                if (end < 0) throw new IllegalArgumentException("no '>' in " + src);
                Node ref = new Node('<');
                ref.text = src.substring(at + 1, end);
                at = end + 1;
                seq.parts.add(ref);
            } else {
                int begin = at;
                while (at < src.length() && "|()[]<>!;".indexOf(src.charAt(at)) < 0 && !Character.isWhitespace(src.charAt(at))) at++;
                if (at == begin) throw new IllegalArgumentException("unexpected '" + c + "' in " + src);
                Node word = new Node('w');
                word.text = src.substring(begin, at);
                if (src.startsWith("!id(", at)) {
                    int end = src.indexOf(')', at);
                    if (end < 0) throw new IllegalArgumentException("no ')' in " + src);
                    word.id = Integer.parseInt(src.substring(at + 4, end).trim());
                    at = end + 1;
                }
                seq.parts.add(word);
            }
        }
    }

    /** The words of the first way the grammar holds the text (spaces aside), or null. */
    List<Word> match(String text) {
        String t = text.replaceAll("\\s+", "");
        for (Way way : ways(rules.get(start), t, 0, start)) if (way.end == t.length()) return way.words;
        return null;
    }

    /** Every sentence the grammar holds, each as its words, up to that many. */
    List<List<Word>> sentences(int most) {
        List<List<Word>> all = new ArrayList<>();
        for (Way way : ways(rules.get(start), null, 0, start)) {
            if (all.size() == most) break;
            all.add(way.words);
        }
        return all;
    }

    private static final class Way {
        final int end;
        final List<Word> words;

        Way(int end, List<Word> words) {
            this.end = end;
            this.words = words;
        }
    }

    /** The ways the node reads the text from there (or, for a null text, any sentence it makes). */
    private List<Way> ways(Node node, String text, int from, String slot) {
        List<Way> out = new ArrayList<>();
        switch (node.kind) {
            case 'w':
                if (text == null || text.startsWith(node.text, from)) {
                    List<Word> words = new ArrayList<>();
                    words.add(new Word(node.text, node.id, slot));
                    out.add(new Way(from + node.text.length(), words));
                }
                break;
            case '<':
                out.addAll(ways(rules.get(node.text), text, from, slots.contains(node.text) ? node.text : slot));
                break;
            case '|':
                for (Node part : node.parts) out.addAll(ways(part, text, from, slot));
                break;
            case '[':
                out.addAll(ways(node.parts.get(0), text, from, slot));
                out.add(new Way(from, new ArrayList<>()));
                break;
            default: // a sequence
                out.add(new Way(from, new ArrayList<>()));
                for (Node part : node.parts) {
                    List<Way> next = new ArrayList<>();
                    for (Way way : out) {
                        for (Way more : ways(part, text, way.end, slot)) {
                            List<Word> words = new ArrayList<>(way.words);
                            words.addAll(more.words);
                            next.add(new Way(more.end, words));
                        }
                    }
                    out = next;
                }
        }
        return out;
    }
}
