/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): the SDP offer/answer of pjmedia's negotiator, for an audio stream (PCMU/PCMA with
 * telephone-event) and an H264 video stream. Media ports are real free UDP ports; no RTP is sent.
 * The back-end stand-in's SIP server writes its SDP with it too.
 */
package org.pjsip.pjsua2;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Models a session description as a list of m-lines, each holding its payload types with their
 * rtpmap and fmtp values and a direction. parse reads text into that model and gives m-lines with
 * no direction of their own the session-level one. answer builds a reply to a parsed offer from
 * the given ports and a hold flag. toString prints the model back as SDP lines and leaves
 * attributes off refused (port 0) m-lines. allocPort hands out even ports from 4000 upward,
 * wrapping back after 64000, once a test bind of the port and the next one succeeds.
 */
public final class Sdp {
    static final String SENDRECV = "sendrecv";
    static final String SENDONLY = "sendonly";
    static final String RECVONLY = "recvonly";
    static final String INACTIVE = "inactive";
    static final int H264_PT = 97;

    /** One m-line. */
    public static final class M {
        String type;
        int port;
        String proto = "RTP/AVP";
        final List<String> fmts = new ArrayList<>();
        final Map<String, String> rtpmap = new LinkedHashMap<>();
        final Map<String, String> fmtp = new LinkedHashMap<>();
        public String dir;

        M(String type, int port) {
            this.type = type;
            this.port = port;
        }

        void add(String pt, String rtpmap, String fmtp) {
            fmts.add(pt);
            if (rtpmap != null) {
                this.rtpmap.put(pt, rtpmap);
            }
            if (fmtp != null) {
                this.fmtp.put(pt, fmtp);
            }
        }

        /** Encoding name of a payload type: from rtpmap, or the static audio types. */
        String codec(String pt) {
            String map = rtpmap.get(pt);
            if (map != null) {
                return map.split("/")[0];
            }
            return "0".equals(pt) ? "PCMU" : "8".equals(pt) ? "PCMA" : null;
        }

        String findCodec(String name) {
            for (String pt : fmts) {
                if (name.equalsIgnoreCase(codec(pt))) {
                    return pt;
                }
            }
            return null;
        }
    }

    public String addr;
    public long sessId = System.currentTimeMillis() / 1000;
    public long version;
    public final List<M> media = new ArrayList<>();

    private static int nextPort = 4000;

    /** A free even RTP port whose RTCP port (+1) is free too. */
    static synchronized int allocPort() {
        for (int i = 0; i < 2000; i++) {
            int port = nextPort;
            nextPort = nextPort >= 64000 ? 4000 : nextPort + 2;
            try (DatagramSocket rtp = new DatagramSocket(port); DatagramSocket rtcp = new DatagramSocket(port + 1)) {
                return port;
            } catch (Exception busy) {
                // try the next pair
            }
        }
        throw new IllegalStateException("no free RTP port");
    }

    public static M audioOffer(int port) {
        M m = new M("audio", port);
        m.add("0", "PCMU/8000", null);
        m.add("8", "PCMA/8000", null);
        m.add("101", "telephone-event/8000", "0-16");
        return m;
    }

    /** The same m-line (formats kept, so the negotiated payload type stays) on another port and direction. */
    static M copy(M m, int port, String dir) {
        M c = new M(m.type, port);
        c.proto = m.proto;
        c.fmts.addAll(m.fmts);
        c.rtpmap.putAll(m.rtpmap);
        c.fmtp.putAll(m.fmtp);
        c.dir = dir;
        return c;
    }

    public static M videoOffer(int port) {
        M m = new M("video", port);
        m.add(String.valueOf(H264_PT), "H264/90000", "profile-level-id=42e01f; packetization-mode=1");
        return m;
    }

    /**
     * The answer to an offer: audio takes PCMU or PCMA (and telephone-event when offered), video
     * takes H264 with the offerer's payload type when video is allowed; anything else is refused
     * with port 0.
     */
    public static Sdp answer(Sdp offer, String addr, int audioPort, int videoPort, boolean hold) {
        Sdp answer = new Sdp();
        answer.addr = addr;
        for (M o : offer.media) {
            M a = new M(o.type, 0);
            a.proto = o.proto;
            String pt = null;
            if (o.port != 0 && "audio".equals(o.type) && audioPort != 0) {
                pt = o.findCodec("PCMU") != null ? o.findCodec("PCMU") : o.findCodec("PCMA");
                if (pt != null) {
                    a.port = audioPort;
                    a.add(pt, o.rtpmap.containsKey(pt) ? o.rtpmap.get(pt) : a.codec(pt) + "/8000", null);
                    String te = o.findCodec("telephone-event");
                    if (te != null) {
                        a.add(te, o.rtpmap.get(te), o.fmtp.get(te));
                    }
                }
            } else if (o.port != 0 && "video".equals(o.type) && videoPort != 0) {
                pt = o.findCodec("H264");
                if (pt != null) {
                    a.port = videoPort;
                    a.add(pt, o.rtpmap.get(pt), o.fmtp.get(pt));
                }
            }
            if (pt == null) {
                a.fmts.addAll(o.fmts);
            } else {
                a.dir = answerDir(o.dir, hold);
            }
            answer.media.add(a);
        }
        return answer;
    }

    private static String answerDir(String offered, boolean hold) {
        if (SENDONLY.equals(offered)) {
            return hold ? INACTIVE : RECVONLY;
        }
        if (RECVONLY.equals(offered)) {
            return hold ? INACTIVE : SENDONLY;
        }
        if (INACTIVE.equals(offered)) {
            return INACTIVE;
        }
        return hold ? SENDONLY : SENDRECV;
    }

    /**
     * Only c=, m= and a= lines are read, and of the attributes only rtpmap, fmtp and the four
     * directions are kept; every other attribute is dropped, whereas pjmedia's SDP parser keeps
     * all attributes of the session and of each m-line.
     */
    public static Sdp parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Sdp sdp = new Sdp();
        String sessionDir = SENDRECV;
        M m = null;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.length() < 2 || line.charAt(1) != '=') {
                continue;
            }
            String v = line.substring(2);
            switch (line.charAt(0)) {
                case 'c':
                    String[] c = v.split(" ");
                    if (m == null || sdp.addr == null) {
                        sdp.addr = c[c.length - 1];
                    }
                    break;
                case 'm':
                    String[] f = v.split(" ");
                    m = new M(f[0], Integer.parseInt(f[1]));
                    m.proto = f[2];
                    for (int i = 3; i < f.length; i++) {
                        m.fmts.add(f[i]);
                    }
                    sdp.media.add(m);
                    break;
                case 'a':
                    if (v.startsWith("rtpmap:") || v.startsWith("fmtp:")) {
                        int colon = v.indexOf(':');
                        int space = v.indexOf(' ');
                        if (m != null && space > colon) {
                            (v.startsWith("rtpmap:") ? m.rtpmap : m.fmtp).put(v.substring(colon + 1, space), v.substring(space + 1).trim());
                        }
                    } else if (v.equals(SENDRECV) || v.equals(SENDONLY) || v.equals(RECVONLY) || v.equals(INACTIVE)) {
                        if (m == null) {
                            sessionDir = v;
                        } else {
                            m.dir = v;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        for (M each : sdp.media) {
            if (each.dir == null) {
                each.dir = sessionDir;
            }
        }
        return sdp;
    }

    public boolean hasVideo() {
        for (M m : media) {
            if ("video".equals(m.type) && m.port != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("v=0\r\n");
        b.append("o=- ").append(sessId).append(' ').append(version).append(" IN IP4 ").append(addr).append("\r\n");
        b.append("s=pjmedia\r\n");
        b.append("c=IN IP4 ").append(addr).append("\r\n");
        b.append("t=0 0\r\n");
        for (M m : media) {
            b.append("m=").append(m.type).append(' ').append(m.port).append(' ').append(m.proto);
            for (String pt : m.fmts) {
                b.append(' ').append(pt);
            }
            b.append("\r\n");
            if (m.port == 0) {
                continue;
            }
            for (String pt : m.fmts) {
                if (m.rtpmap.containsKey(pt)) {
                    b.append("a=rtpmap:").append(pt).append(' ').append(m.rtpmap.get(pt)).append("\r\n");
                }
                if (m.fmtp.containsKey(pt)) {
                    b.append("a=fmtp:").append(pt).append(' ').append(m.fmtp.get(pt)).append("\r\n");
                }
            }
            b.append("a=").append(m.dir == null ? SENDRECV : m.dir).append("\r\n");
        }
        return b.toString();
    }
}
