/*
 * Stand-in for the prison back-end server (HTTP API and SIP server) that cannot be had: the SDP
 * its SIP side writes (RFC 4566 / 3264 offer and answer, by hand) for the calls it carries.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

final class Sdp {

    private Sdp() {
    }

    /** An offer: audio (PCMU, PCMA, telephone-event) and, when videoPort > 0, H264 video. */
    static String offer(long id, int version, int audioPort, int videoPort) {
        StringBuilder sb = head(id, version);
        sb.append("m=audio ").append(audioPort).append(" RTP/AVP 0 8 101\r\n")
                .append("a=rtpmap:0 PCMU/8000\r\n")
                .append("a=rtpmap:8 PCMA/8000\r\n")
                .append("a=rtpmap:101 telephone-event/8000\r\n")
                .append("a=fmtp:101 0-16\r\n")
                .append("a=sendrecv\r\n");
        if (videoPort > 0) {
            sb.append("m=video ").append(videoPort).append(" RTP/AVP 96\r\n")
                    .append("a=rtpmap:96 H264/90000\r\n")
                    .append("a=fmtp:96 profile-level-id=42e01f;packetization-mode=1\r\n")
                    .append("a=sendrecv\r\n");
        }
        return sb.toString();
    }

    /**
     * The answer to an offer: per offered m-line, in order, the first usable payload type (H264
     * for video) plus telephone-event, on our port; a refused or unknown m-line gets port 0. The
     * direction mirrors the offer's (sendonly -> recvonly, inactive -> inactive).
     */
    static String answer(String offer, long id, int version, int audioPort, int videoPort) {
        StringBuilder sb = head(id, version);
        String direction = answerDirection(direction(offer));
        boolean audioDone = false;
        boolean videoDone = false;
        for (List<String> section : mediaSections(offer)) {
            String[] m = section.get(0).substring(2).trim().split("\\s+");
            String kind = m[0];
            int port = "audio".equals(kind) && !audioDone ? audioPort : "video".equals(kind) && !videoDone ? videoPort : 0;
            String chosen = null;
            String events = null;
            for (int i = 3; i < m.length && port > 0; i++) {
                String encoding = encoding(section, m[i]);
                if (encoding.startsWith("telephone-event")) {
                    events = events == null ? m[i] : events;
                } else if (chosen == null && ("audio".equals(kind) ? !encoding.isEmpty() : encoding.startsWith("h264"))) {
                    chosen = m[i];
                }
            }
            if ("video".equals(kind) && chosen == null && m.length > 3) {
                chosen = m[3];
            }
            if (port <= 0 || port(m) == 0 || chosen == null) {
                sb.append("m=").append(kind).append(" 0 ").append(m.length > 2 ? m[2] : "RTP/AVP")
                        .append(' ').append(m.length > 3 ? m[3] : "0").append("\r\n");
                continue;
            }
            audioDone |= "audio".equals(kind);
            videoDone |= "video".equals(kind);
            sb.append("m=").append(kind).append(' ').append(port).append(' ').append(m[2]).append(' ').append(chosen);
            if (events != null) {
                sb.append(' ').append(events);
            }
            sb.append("\r\n");
            for (String pt : events == null ? new String[]{chosen} : new String[]{chosen, events}) {
                for (String line : section) {
                    if (line.startsWith("a=rtpmap:" + pt + " ") || line.startsWith("a=fmtp:" + pt + " ")) {
                        sb.append(line).append("\r\n");
                    }
                }
            }
            sb.append("a=").append(direction).append("\r\n");
        }
        return sb.toString();
    }

    static boolean hasVideo(String sdp) {
        for (List<String> section : mediaSections(sdp)) {
            String[] m = section.get(0).substring(2).trim().split("\\s+");
            if ("video".equals(m[0]) && port(m) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The first direction attribute of the SDP, "sendrecv" when it has none. */
    static String direction(String sdp) {
        for (String line : sdp.split("\r?\n")) {
            String a = line.trim();
            if (a.equals("a=sendonly") || a.equals("a=recvonly") || a.equals("a=inactive") || a.equals("a=sendrecv")) {
                return a.substring(2);
            }
        }
        return "sendrecv";
    }

    private static String answerDirection(String offered) {
        switch (offered) {
            case "sendonly":
                return "recvonly";
            case "recvonly":
                return "sendonly";
            case "inactive":
                return "inactive";
            default:
                return "sendrecv";
        }
    }

    private static StringBuilder head(long id, int version) {
        return new StringBuilder()
                .append("v=0\r\n")
                .append("o=prison ").append(id).append(' ').append(version).append(" IN IP4 127.0.0.1\r\n")
                .append("s=prison\r\n")
                .append("c=IN IP4 127.0.0.1\r\n")
                .append("t=0 0\r\n");
    }

    private static int port(String[] m) {
        try {
            return m.length > 1 ? Integer.parseInt(m[1].split("/")[0]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The lower-case encoding name of a payload type ("" when unknown). */
    private static String encoding(List<String> section, String pt) {
        for (String line : section) {
            if (line.startsWith("a=rtpmap:" + pt + " ")) {
                return line.substring(line.indexOf(' ') + 1).trim().toLowerCase();
            }
        }
        switch (pt) { // static payload types (RFC 3551)
            case "0":
                return "pcmu/8000";
            case "3":
                return "gsm/8000";
            case "8":
                return "pcma/8000";
            case "9":
                return "g722/8000";
            case "18":
                return "g729/8000";
            default:
                return "";
        }
    }

    /** The lines of each m= section, the m= line first. */
    private static List<List<String>> mediaSections(String sdp) {
        List<List<String>> sections = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("m=")) {
                sections.add(new ArrayList<>());
            }
            if (!sections.isEmpty() && !line.isEmpty()) {
                sections.get(sections.size() - 1).add(line);
            }
        }
        return sections;
    }
}
