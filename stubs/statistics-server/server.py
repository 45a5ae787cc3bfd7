#!/usr/bin/env python3
"""Stand-in for the statistics platform server that com.calsario.sdk talks to (config keys and event upload).

Run: python3 stubs/statistics-server/server.py [port=8092] [events-file=<tmp>/statistics-events.jsonl] [config-file]
and start the app with -Dhosts.platform.statistics.example=http://127.0.0.1:8092
(and -Dhosts.platform-test.statistics.example=... for a debuggable build).
POST /api/v1/config/keys  form keys=a|b&model=..&country=..&pkg=..&sign=..  -> the stored values of those keys.
POST /api/v1/events       JSON {"he": {...}, "et": [{"en", "ett", "rlt": [{"k", "v"}]}]} -> the events are kept
                          (appended to the events file, one upload per line); reply {"msg": "OK", "body_size": n}.
"""
import json
import os
import sys
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8092
EVENTS_FILE = sys.argv[2] if len(sys.argv) > 2 else os.path.join(tempfile.gettempdir(), "statistics-events.jsonl")
CONFIG = {"statistics_upload_size_threshold": "40960"}
if len(sys.argv) > 3:
    with open(sys.argv[3]) as f:
        CONFIG = json.load(f)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if self.path == "/api/v1/config/keys":
            keys = dict(parse_qsl(body.decode("utf-8"))).get("keys")
            if not keys:
                return self.reply(400, {"code": "1", "msg": "no keys"})
            found = [{"key": k, "value": CONFIG[k]} for k in keys.split("|") if k in CONFIG]
            return self.reply(200, {"code": "0", "data": {"configuration": found}})
        if self.path == "/api/v1/events":
            try:
                upload = json.loads(body.decode("utf-8"))
                events = upload["et"]
                names = [e["en"] for e in events]
                assert isinstance(upload["he"], dict) and all(isinstance(n, str) for n in names)
            except Exception as e:
                return self.reply(400, {"msg": "malformed body: %s" % e, "body_size": 0})
            with open(EVENTS_FILE, "a") as f:
                f.write(json.dumps(upload) + "\n")
            print("received %d events: %s" % (len(events), ", ".join(names)), flush=True)
            return self.reply(200, {"msg": "OK", "body_size": len(body)})
        self.reply(404, {"msg": "no such path", "body_size": 0})

    def reply(self, status, obj):
        data = json.dumps(obj).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    print("statistics stand-in on 127.0.0.1:%d, events -> %s" % (PORT, EVENTS_FILE), flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
