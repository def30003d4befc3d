# Stand-in for the app's REST server (the real one is not available).
# Serves /event-types, /events (paged, modifiedSince filter) and
# POST /api/configuration/{applicationVersionCode} from the JSON files next to this script.
# Usage: python3 server.py [PORT]   (default 8080, binds 127.0.0.1)
import json
import os
import re
import sys
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


def parse_time(text):
    """ISO-8601 timestamp -> aware datetime; a '+' turned into ' ' by URL decoding is put back."""
    text = text.strip()
    text = re.sub(r" (\d\d:?\d\d)$", r"+\1", text)  # "...10:00:00 00:00" -> "...+00:00"
    if text.endswith("Z"):
        text = text[:-1] + "+00:00"
    t = datetime.fromisoformat(text)
    return t if t.tzinfo else t.replace(tzinfo=timezone.utc)


# path -> (data file, payload key)
LISTS = {"/event-types": ("event_types.json", "event_type"), "/events": ("events.json", "event")}
CONFIG_PATH = re.compile(r"^/api/configuration/(\d+)$")


class Handler(BaseHTTPRequestHandler):
    def send_json(self, status, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path not in LISTS:
            return self.send_json(404, {"error": "not found"})
        query = parse_qs(url.query, keep_blank_values=True)
        arg = lambda k, d: query.get(k, [d])[0]
        try:
            page, count = int(arg("page", "1")), int(arg("count", "20"))
            if page < 1 or count < 1:
                raise ValueError("page and count must be >= 1")
            since_text = arg("modifiedSince", "").strip()
            since = parse_time(since_text) if since_text and since_text != "null" else None
        except ValueError as e:
            return self.send_json(400, {"error": str(e)})
        file_name, key = LISTS[url.path]
        records = sorted(load(file_name), key=lambda r: r["id"])
        if since is not None:
            records = [r for r in records if parse_time(r["changed_at"]) > since]
        items = records[(page - 1) * count: page * count]
        page_count = max(1, -(-len(records) // count))
        self.send_json(200, {"cursor": count, "count": len(items), "page": page,
                             "page_count": page_count, "content": {key: items}})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.rfile.read(length)  # device info: read and ignored
        if not CONFIG_PATH.match(urlsplit(self.path).path):
            return self.send_json(404, {"error": "not found"})
        self.send_json(200, load("configuration.json"))

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


def main():
    try:
        port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    except ValueError:
        sys.exit("usage: server.py [PORT]")
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
