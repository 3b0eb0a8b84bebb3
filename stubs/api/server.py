"""Stand-in for the broadcaster's API server (atx_api.php), which cannot be had here: serves data.json with real filtering and paging.

Usage: python3 stubs/api/server.py [PORT]   (default 8099, binds 127.0.0.1)

Requests may arrive as proxy requests (absolute URL in the request line, e.g.
GET http://www.news-app.example/m/api/atx_api.php?task=getNews&cat_id=1&page=1)
or with a plain path; the host is ignored.

Routes:
  .../atx_api.php?task=getAllCategory
  .../atx_api.php?task=getNews|getKnowledgeList|getScheduleList|getHistoryVideo
                  &cat_id=N[&page=P][&search=TEXT]
  .../atx_api.php?task=getHistorySubCategory&cat_id=N
  .../<name>.png|.jpg      file from pics/ (application/octet-stream)
  .../video_live.php, .../main.php   tiny HTML page
An empty result is the body "null"; an unknown task is HTTP 400 with "null".
"""

import html
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_FILE = os.path.join(HERE, "data.json")
PICS_DIR = os.path.join(HERE, "pics")
DEFAULT_PORT = 8099

# task -> (section of data.json, items per page)
LIST_TASKS = {
    "getNews": ("news", 5),
    "getKnowledgeList": ("knowledge", 10),
    "getScheduleList": ("schedule", 5),
    "getHistoryVideo": ("history", 5),
}
SEARCH_FIELDS = ("title", "shortDesc", "fullDesc")


def load_data():
    # Read on every request so edits to data.json show up without a restart.
    with open(DATA_FILE, encoding="utf-8") as f:
        return json.load(f)


def all_categories(data):
    cats = data["categories"]
    return {
        "news": [{"catId": c["catId"], "catName": c["catName"]} for c in cats["news"]],
        "live": data["live"],
        "history": [{"catId": c["catId"], "catName": c["catName"]}
                    for c in cats["history"] if c.get("catRoot") == "0"],
        "schedule": [{"catId": c["catId"], "catName": c["catName"]} for c in cats["schedule"]],
        "knowledge": [{"catId": c["catId"], "catName": c["catName"]} for c in cats["knowledge"]],
    }


def list_page(data, section, per_page, query):
    """Items of one category, optionally searched, one page of them; None if empty."""
    cat_id = query.get("cat_id")
    if cat_id is None:
        return None
    try:
        page = int(query.get("page") or "1")
    except ValueError:
        page = 1
    if page < 1:
        return None
    items = [it for it in data[section] if it.get("catId") == cat_id]
    search = query.get("search")
    if search:
        needle = search.casefold()
        items = [it for it in items
                 if any(needle in str(it.get(k, "")).casefold() for k in SEARCH_FIELDS)]
    chunk = items[(page - 1) * per_page:page * per_page]
    return chunk or None


def sub_categories(data, query):
    cat_id = query.get("cat_id")
    subs = [{"catId": c["catId"], "catName": c["catName"], "catRoot": c["catRoot"]}
            for c in data["categories"]["history"]
            if cat_id is not None and c.get("catRoot") == cat_id]
    return subs or None


class Handler(BaseHTTPRequestHandler):
    server_version = "StubApi/1.0"

    def log_message(self, fmt, *args):
        pass  # quiet

    def do_HEAD(self):
        self.handle_request(head=True)

    def do_GET(self):
        self.handle_request(head=False)

    def send_body(self, status, ctype, body, head):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if not head:
            self.wfile.write(body)

    def send_json(self, obj, head, status=200):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_body(status, "application/json; charset=utf-8", body, head)

    def not_found(self, head):
        self.send_body(404, "text/plain; charset=utf-8", b"not found\n", head)

    def handle_request(self, head):
        parts = urlsplit(self.path)
        path = unquote(parts.path)
        query = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        lower = path.lower()
        try:
            if lower.endswith("atx_api.php"):
                self.api(query, head)
            elif lower.endswith(".png") or lower.endswith(".jpg"):
                self.picture(path, head)
            elif lower.endswith("video_live.php"):
                live_id = html.escape(query.get("live_id", ""))
                page = ("<!DOCTYPE html><html><head><title>video_live.php</title></head>"
                        "<body><h1>video_live.php</h1><p>live_id=%s</p></body></html>\n" % live_id)
                self.send_body(200, "text/html; charset=utf-8", page.encode("utf-8"), head)
            elif lower.endswith("main.php"):
                page = ("<!DOCTYPE html><html><head><title>main.php</title></head>"
                        "<body><h1>main.php</h1></body></html>\n")
                self.send_body(200, "text/html; charset=utf-8", page.encode("utf-8"), head)
            else:
                self.not_found(head)
        except Exception as e:  # keep the stub alive; report briefly
            sys.stderr.write("stub api error on %s: %r\n" % (self.path, e))
            self.send_body(500, "text/plain; charset=utf-8", b"error\n", head)

    def api(self, query, head):
        task = query.get("task", "")
        data = load_data()
        if task == "getAllCategory":
            self.send_json(all_categories(data), head)
        elif task in LIST_TASKS:
            section, per_page = LIST_TASKS[task]
            self.send_json(list_page(data, section, per_page, query), head)
        elif task == "getHistorySubCategory":
            self.send_json(sub_categories(data, query), head)
        else:
            self.send_json(None, head, status=400)

    def picture(self, path, head):
        name = os.path.basename(path)
        full = os.path.join(PICS_DIR, name)
        if not name or not os.path.isfile(full):
            self.not_found(head)
            return
        with open(full, "rb") as f:
            body = f.read()
        self.send_body(200, "application/octet-stream", body, head)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else DEFAULT_PORT
    httpd = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    httpd.daemon_threads = True
    sys.stderr.write("stub api server on http://127.0.0.1:%d/\n" % port)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
