#!/usr/bin/env python3
"""Stand-in for the app's online profile / place service (not the real one, which cannot be had).

Written from the app's callers (ModellUpdateTask, MapDownloadTask, ServerRequest, ServerRequest2,
ModellActivity.uploadFile, MapsImportDialogListener, MapWebViewClient).
Python 3 standard library only. The app reaches it through the JVM setting
-Djdk.net.hosts.file=stubs/onlineservice/hosts, which maps the service's hosts to 127.0.0.1.

  python3 stubs/onlineservice/server.py [--port 80]

What it serves (every host alike; everything is kept in memory while it runs):
  POST multipart/form-data (field "uploadedfile", filename "<token>.png|.xml")   the file, kept by name
  POST map.php / map2.php, a form with cmd and uuid, lang, version, ugpsx, ugpsy, ugpsac:
    register  nickname                                  a free nickname is kept for the uuid
    pprofile  line, type, remark, [token]               type 1 pilot lines, 2 model lines, 99 the
                                                        data.xml backup (its rated places and flights
                                                        become the pilot's part of the service's places)
    publish   email, allowcontact, showmodel, showplaces, onlinebackup
    remark    remark, id, gpsx, gpsy, gpsac, [token]    a remark (and picture) on a known place
    update    [nolimit]                                 the places within 100 km of ugpsx/ugpsy (all
                                                        with nolimit): average rating, users, flights
  Replies: <data><toast>..</toast><nickname>..</nickname><place>..</place></data>.
  Forms and paths are ISO-8859-1, as the app sends them.
  GET rcclubs.rcl                       the club list kept beside this file ("lon;lat;label" lines)
  GET map.php?cmd=detail&id=N           the detail page of a place (remarks, pilots linked to
                                        http://www.modelmap.example/pilot/<nickname>)
  GET pilot/<nick>, pilots/<nick>.html  a pilot's profile page as published
  GET files/<name>                      an uploaded file
"""

import argparse
import html
import math
import os
import re
import sys
import threading
import time
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
NEAR_KM = 100.0
SAME_PLACE_M = 200.0

lock = threading.Lock()
nicknames = {}      # uuid -> nickname
refusals = {}       # uuid -> the error of its last refused registration
profiles = {}       # uuid -> {(type, line): {"remark": str, "file": name or None}}
published = {}      # uuid -> publish choices
files = {}          # uploaded file name -> bytes
places = []         # {"id", "type", "gpsx", "gpsy", "gpsac", "parts": {uuid: {...}}, "remarks": [..]}
next_id = [1]


def distance_m(x1, y1, x2, y2):
    """metres between two points given as (gpsx = longitude, gpsy = latitude)"""
    p1, p2 = math.radians(y1), math.radians(y2)
    dp, dl = p2 - p1, math.radians(x2 - x1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371000.0 * 2 * math.asin(math.sqrt(min(1.0, a)))


def num(value, default=0.0):
    try:
        return float(value)
    except (TypeError, ValueError):
        return default


def reply(*elements):
    return "<data>" + "".join(elements) + "</data>"


def tag(name, value):
    return "<%s>%s</%s>" % (name, html.escape(str(value), quote=False), name)


def error(text):
    return reply(tag("toast", "Error: " + text))


def find_place(ptype, gpsx, gpsy):
    for p in places:
        if p["type"] == ptype and distance_m(p["gpsx"], p["gpsy"], gpsx, gpsy) < SAME_PLACE_M:
            return p
    return None


def place_stats(p):
    ratings = [part["rating"] for part in p["parts"].values() if part["rating"] != 0]
    users = set(p["parts"]) | set(r["uuid"] for r in p["remarks"])
    flights = sum(part["flights"] for part in p["parts"].values())
    rating = sum(ratings) / len(ratings) if ratings else 0.0
    return rating, len(users), flights


def color_of(rating):
    """ARGB as a signed 32-bit int (Integer.parseInt): red below 0, yellow below 1.5, else green"""
    r, g = (200, 40) if rating < 0 else (220, 200) if rating < 1.5 else (40, 180)
    value = (160 << 24) | (r << 16) | (g << 8) | 40
    return value - (1 << 32) if value >= 1 << 31 else value


def take_backup(uuid, data):
    """the rated places of a data.xml backup (and the flights logged near them) become the uuid's part"""
    root = ET.fromstring(data)
    model_types = {}
    for m in root.iter("model"):
        model_types[m.findtext("id", "")] = m.findtext("placetype", "Heli")
    flights = []
    for a in root.iter("action"):
        if a.findtext("actiontype") == "Flight":
            flights.append((model_types.get(a.findtext("modelid", "")), num(a.findtext("gpsx")), num(a.findtext("gpsy"))))
    for p in places:
        p["parts"].pop(uuid, None)
    count = 0
    for e in root.iter("place"):
        ptype = e.findtext("placetype", "Heli")
        gpsx, gpsy = num(e.findtext("gpsx")), num(e.findtext("gpsy"))
        p = find_place(ptype, gpsx, gpsy)
        if p is None:
            p = {"id": next_id[0], "type": ptype, "gpsx": gpsx, "gpsy": gpsy,
                 "gpsac": num(e.findtext("gpsac")), "parts": {}, "remarks": []}
            next_id[0] += 1
            places.append(p)
        n = sum(1 for t, x, y in flights if t == ptype and distance_m(gpsx, gpsy, x, y) < SAME_PLACE_M)
        p["parts"][uuid] = {"rating": int(num(e.findtext("rating"))), "flights": n, "label": e.findtext("remark", "")}
        count += 1
    return count


def uploaded(token):
    for ext in (".png", ".xml"):
        if token and token + ext in files:
            return token + ext
    return None


def cmd_register(uuid, f):
    nick = f.get("nickname", "").strip()
    if uuid in nicknames:
        return reply(tag("toast", "Registered as " + nicknames[uuid]), tag("nickname", nicknames[uuid]))
    if len(nick) < 4 or len(nick) > 20:
        refusals[uuid] = "a nickname needs 4 to 20 characters"
        return error(refusals[uuid])
    if nick.lower() in (n.lower() for n in nicknames.values()):
        refusals[uuid] = "the nickname " + nick + " is taken"
        return error(refusals[uuid])
    nicknames[uuid] = nick
    refusals.pop(uuid, None)
    return reply(tag("toast", "Welcome " + nick), tag("nickname", nick))


def not_registered(uuid):
    return error(refusals.get(uuid, "no nickname registered for this device"))


def cmd_pprofile(uuid, f):
    if uuid not in nicknames:
        return not_registered(uuid)
    key = (int(num(f.get("type"))), int(num(f.get("line"))))
    lines = profiles.setdefault(uuid, {})
    old = lines.get(key, {})
    name = uploaded(f.get("token"))
    lines[key] = {"remark": f.get("remark", ""), "file": name or old.get("file")}
    text = "Profile line saved"
    if key[0] == 99 and name and name.endswith(".xml"):
        try:
            text = "Backup saved, %d places" % take_backup(uuid, files[name])
        except ET.ParseError as e:
            return error("backup unreadable: %s" % e)
    return reply(tag("toast", text), tag("nickname", nicknames[uuid]))


def cmd_publish(uuid, f):
    if uuid not in nicknames:
        return not_registered(uuid)
    published[uuid] = {k: f.get(k, "") for k in ("email", "allowcontact", "showmodel", "showplaces", "onlinebackup")}
    lines = profiles.get(uuid, {})
    models = [k for k in lines if k[0] == 2]
    pictures = [k for k in lines if k[0] in (1, 2) and lines[k]["file"]]
    backup = " and the backup" if (99, 0) in lines and lines[(99, 0)]["file"] else ""
    text = "Profile of %s published: %d models, %d pictures%s" % (nicknames[uuid], len(models), len(pictures), backup)
    return reply(tag("toast", text), tag("nickname", nicknames[uuid]))


def cmd_remark(uuid, f):
    if uuid not in nicknames:
        return not_registered(uuid)
    pid = int(num(f.get("id")))
    place = next((p for p in places if p["id"] == pid), None)
    if place is None:
        return error("the service does not know place %d" % pid)
    text = f.get("remark", "").strip()
    picture = uploaded(f.get("token"))
    if len(text) < 3 and not picture:
        return error("a remark needs 3 characters or a picture")
    place["remarks"].append({"uuid": uuid, "text": text, "file": picture, "time": time.strftime("%Y-%m-%d %H:%M")})
    return reply(tag("toast", "Remark saved, %d on this place" % len(place["remarks"])))


def cmd_update(uuid, f):
    nolimit = f.get("nolimit") == "1"
    x, y = num(f.get("ugpsx")), num(f.get("ugpsy"))
    out = []
    for p in places:
        rating, users, flights = place_stats(p)
        if users == 0 or not (nolimit or distance_m(x, y, p["gpsx"], p["gpsy"]) <= NEAR_KM * 1000):
            continue
        out.append("<place>" + tag("placetype", p["type"]) + tag("remrating", "%.2f" % rating)
                   + tag("remid", p["id"]) + tag("remflights", flights) + tag("remusers", users)
                   + tag("gpsx", p["gpsx"]) + tag("gpsy", p["gpsy"]) + tag("gpsac", p["gpsac"])
                   + tag("color", color_of(rating)) + "</place>")
    where = "in all" if nolimit else "within %d km" % NEAR_KM
    return reply(tag("toast", "%d places %s" % (len(out), where)), *out)


COMMANDS = {"register": cmd_register, "pprofile": cmd_pprofile, "publish": cmd_publish,
            "remark": cmd_remark, "update": cmd_update}


def page(title, body):
    return ("<html><head><meta charset='utf-8'><title>%s</title></head><body><h1>%s</h1>%s</body></html>"
            % (html.escape(title), html.escape(title), body))


def detail_page(q):
    pid = int(num(q.get("id")))
    p = next((p for p in places if p["id"] == pid), None)
    if p is None:
        return page("Place", "<p>The service has no data on this place yet.</p>")
    rating, users, flights = place_stats(p)
    body = "<p>%s field, rating %.1f, %d pilots, %d flights</p><ul>" % (html.escape(p["type"]), rating, users, flights)
    for label in sorted(set(part["label"] for part in p["parts"].values() if part["label"])):
        body += "<li>%s</li>" % html.escape(label)
    body += "</ul><h2>Remarks</h2>"
    for r in p["remarks"]:
        nick = nicknames.get(r["uuid"], "?")
        body += "<p><a href='http://www.modelmap.example/pilot/%s'>%s</a> %s: %s" % (
            quote(nick, encoding="latin-1"), html.escape(nick), r["time"], html.escape(r["text"]))
        if r["file"]:
            body += "<br><img src='/files/%s'>" % r["file"]
        body += "</p>"
    return page("Place %d" % pid, body)


def pilot_page(nick, q):
    uuid = next((u for u, n in nicknames.items() if n.lower() == nick.lower()), None)
    if uuid is None:
        return None
    lines, choices = profiles.get(uuid, {}), published.get(uuid, {})
    body = ""
    for (t, n), line in sorted(lines.items()):
        if t == 99 and line["file"] and q.get("uuid") == uuid:
            body += "<p>Online backup: %d bytes</p>" % len(files[line["file"]])
        if t == 1 or (t == 2 and choices.get("showmodel") == "1"):
            body += "<div>%s" % html.escape(line["remark"]).replace("\n", "<br>")
            if line["file"]:
                body += "<br><img src='/files/%s'>" % line["file"]
            body += "</div>"
    if choices.get("allowcontact") == "1":
        body += "<p>Contact: %s</p>" % html.escape(choices.get("email", ""))
    if choices.get("showplaces") == "1":
        for p in places:
            if uuid in p["parts"]:
                body += "<p>%s field at %.4f;%.4f</p>" % (html.escape(p["type"]), p["gpsx"], p["gpsy"])
    return page(nicknames[uuid], body)


def multipart_files(content_type, body):
    m = re.search(r'boundary="?([^";]+)"?', content_type)
    if not m:
        return {}
    found = {}
    for part in body.split(b"--" + m.group(1).encode()):
        head, sep, data = part.partition(b"\r\n\r\n")
        name = re.search(rb'filename="([^"]*)"', head)
        if sep and name:
            if data.endswith(b"\r\n"):
                data = data[:-2]
            found[os.path.basename(name.group(1).decode("latin-1"))] = data
    return found


class Handler(BaseHTTPRequestHandler):
    server_version = "OnlineServiceStandIn/1"

    def send(self, code, text, ctype="text/xml; charset=utf-8"):
        data = text if isinstance(text, bytes) else text.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        ctype = self.headers.get("Content-Type", "")
        data = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        with lock:
            if ctype.startswith("multipart/form-data"):
                got = multipart_files(ctype, data)
                files.update(got)
                return self.send(200, reply(tag("toast", "%d files received" % len(got))))
            form = {k: v[0] for k, v in parse_qs(data.decode("latin-1"), keep_blank_values=True, encoding="latin-1").items()}
            command = COMMANDS.get(form.get("cmd"))
            if command is None:
                return self.send(200, reply(tag("toast", "Error: unknown command %s" % form.get("cmd"))))
            self.send(200, command(form.get("uuid", ""), form))

    def do_GET(self):
        url = urlsplit(self.path)
        path = unquote(url.path, encoding="latin-1")
        q = {k: v[0] for k, v in parse_qs(url.query, encoding="latin-1").items()}
        with lock:
            if path.endswith("/rcclubs.rcl"):
                with open(os.path.join(HERE, "rcclubs.rcl"), "rb") as f:
                    return self.send(200, f.read(), "text/plain; charset=utf-8")
            if path.startswith("/files/") and path[7:] in files:
                name = path[7:]
                return self.send(200, files[name], "image/png" if name.endswith(".png") else "text/xml")
            if re.match(r"/map2?\.php$", path) and q.get("cmd") == "detail":
                return self.send(200, detail_page(q), "text/html; charset=utf-8")
            m = re.match(r"/pilots?/([^/]+?)(\.html)?$", url.path)
            text = pilot_page(unquote_plus(m.group(1), encoding="latin-1"), q) if m else None
            if text is not None:
                return self.send(200, text, "text/html; charset=utf-8")
            self.send(404, page("Not found", "<p>%s</p>" % html.escape(path)), "text/html; charset=utf-8")


def main():
    ap = argparse.ArgumentParser(description="stand-in for the app's online profile / place service")
    ap.add_argument("--port", type=int, default=80)
    args = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("online service stand-in on 127.0.0.1:%d" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
