/*
 * Test stand-in: the book catalogue model of StubServer (the project's local replacement for the
 * app's servers). It reads SampleCatalogue.JSON with Gson and answers the catalogue questions the
 * server's endpoints need (categories, rankings, lists, search, chapters). Written for this
 * project.
 */
package com.free.hot.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalogue {

    static final class Node {
        int Id;
        String Name;
        String sort;
        List<Node> List = new ArrayList<>();
    }

    static final class Module {
        int Id;
        int Type;
        String Title;
        String More;
        int rk;
        int num;
        List<Long> books = new ArrayList<>();
        List<Integer> themes = new ArrayList<>();
    }

    static final class Theme {
        int btid;
        int btgid;
        String na;
        String sm;
        List<Long> books = new ArrayList<>();
    }

    static final class Task {
        String tid;
        String na;
        String ds;
        int gc;
        int rc;
        int vd;
        String bt;
        String gt;
        boolean daily;
        JsonObject op;
    }

    static final class Chapter {
        String na;
        String text;
    }

    static final class Book {
        long id;
        String name;
        String author;
        int cat;
        String tag;
        int color;
        String summary;
        boolean finished;
        String created;
        String updated;
        int reads;
        int so;
        int price;
        List<Chapter> chapters = new ArrayList<>();

        int chapterCount() {
            return chapters.size();
        }

        /** oid counts from 1; null outside the book. */
        Chapter chapter(int oid) {
            return oid >= 1 && oid <= chapters.size() ? chapters.get(oid - 1) : null;
        }

        boolean isFree(int oid) {
            return oid < so;
        }

        int words() {
            int n = 0;
            for (Chapter c : chapters) {
                n += c.text.length();
            }
            return n;
        }
    }

    static final class Data {
        int latestVersion;
        List<Node> categories = new ArrayList<>();
        List<Node> rankings = new ArrayList<>();
        List<Module> modules = new ArrayList<>();
        List<Theme> themes = new ArrayList<>();
        List<Long> preset = new ArrayList<>();
        List<String> keywords = new ArrayList<>();
        List<Node> feedbackTypes = new ArrayList<>();
        List<Integer> signRewards = new ArrayList<>();
        int signExtra;
        List<String> signRemarks = new ArrayList<>();
        int avatars;
        List<Task> tasks = new ArrayList<>();
        List<Book> books = new ArrayList<>();
    }

    final Data data;
    private final Map<Long, Book> byId = new LinkedHashMap<>();

    Catalogue(String json) {
        data = new Gson().fromJson(json, Data.class);
        for (Book b : data.books) {
            byId.put(b.id, b);
        }
    }

    static Catalogue sample() {
        return new Catalogue(SampleCatalogue.JSON);
    }

    Book book(long id) {
        return byId.get(id);
    }

    List<Book> books() {
        return data.books;
    }

    List<Book> books(List<Long> ids) {
        List<Book> out = new ArrayList<>();
        for (Long id : ids) {
            Book b = byId.get(id);
            if (b != null) {
                out.add(b);
            }
        }
        return out;
    }

    /** The category name of a child category id, or "" */
    String categoryName(int id) {
        for (Node top : data.categories) {
            if (top.Id == id) {
                return top.Name;
            }
            for (Node c : top.List) {
                if (c.Id == id) {
                    return c.Name;
                }
            }
        }
        return "";
    }

    /** Books of a category: a top-level id takes all its children's books. */
    List<Book> byCategory(int id) {
        List<Integer> ids = new ArrayList<>();
        ids.add(id);
        for (Node top : data.categories) {
            if (top.Id == id) {
                for (Node c : top.List) {
                    ids.add(c.Id);
                }
            }
        }
        List<Book> out = new ArrayList<>();
        for (Book b : data.books) {
            if (ids.contains(b.cat)) {
                out.add(b);
            }
        }
        return out;
    }

    Node rankingNode(int id) {
        for (Node top : data.rankings) {
            if (top.Id == id) {
                return top.List.isEmpty() ? top : top.List.get(0);
            }
            for (Node c : top.List) {
                if (c.Id == id) {
                    return c;
                }
            }
        }
        return null;
    }

    /** A ranking computed from the books' data and the read counts the server has recorded. */
    List<Book> ranking(int id, Map<Long, Integer> extraReads) {
        Node node = rankingNode(id);
        List<Book> out = new ArrayList<>(data.books);
        if (node == null) {
            return new ArrayList<>();
        }
        String sort = node.sort == null ? "reads" : node.sort;
        switch (sort) {
            case "created":
                out.sort(new Comparator<Book>() {
                    @Override
                    public int compare(Book a, Book b) {
                        return b.created.compareTo(a.created);
                    }
                });
                break;
            case "words":
                out.sort(new Comparator<Book>() {
                    @Override
                    public int compare(Book a, Book b) {
                        return Integer.compare(b.words(), a.words());
                    }
                });
                break;
            case "finished":
                for (int i = out.size() - 1; i >= 0; i--) {
                    if (!out.get(i).finished) {
                        out.remove(i);
                    }
                }
                out.sort(byReads(extraReads));
                break;
            default:
                out.sort(byReads(extraReads));
                break;
        }
        return out;
    }

    /** Most read first. */
    private static Comparator<Book> byReads(final Map<Long, Integer> extraReads) {
        return new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                return Integer.compare(reads(b, extraReads), reads(a, extraReads));
            }
        };
    }

    static int reads(Book b, Map<Long, Integer> extraReads) {
        Integer extra = extraReads == null ? null : extraReads.get(b.id);
        return b.reads + (extra == null ? 0 : extra);
    }

    Theme theme(int btid) {
        for (Theme t : data.themes) {
            if (t.btid == btid) {
                return t;
            }
        }
        return null;
    }

    Module module(int id) {
        for (Module m : data.modules) {
            if (m.Id == id) {
                return m;
            }
        }
        return null;
    }

    /** Books whose name, author, tag or category name holds the keyword (case-insensitive). */
    List<Book> search(String keyword) {
        List<Book> out = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return out;
        }
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (Book b : data.books) {
            String hay = (b.name + "\n" + b.author + "\n" + b.tag + "\n" + categoryName(b.cat)).toLowerCase(Locale.ROOT);
            if (hay.contains(k)) {
                out.add(b);
            }
        }
        return out;
    }

    Task task(String tid) {
        for (Task t : data.tasks) {
            if (t.tid.equals(tid)) {
                return t;
            }
        }
        return null;
    }
}
