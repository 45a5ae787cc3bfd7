#!/usr/bin/env python3
# Stand-in for the app's outside content and config servers (content-host.example, account-host.example).
"""Serves, from data.json, the requests the incognito home page makes:

  GET  /api/v1/navigation?strict=&hour=   hot sites by theme (themes outside their "hours" and, when
                                          strict=true, sites marked "adult" are left out)
  GET  /api/v1/discovery?strict=          discovery cards (adult ones left out when strict=true)
  POST /api/v1/config/keys  (form keys=a|b|...)  the config entries asked for
  GET  /img/<name>.png                    a solid square image, its colour taken from the name

Every API answer is the envelope {"code":0,"msg":"ok","data":...}; a bad parameter gives code 1001.
Image paths in the data that start with "/" are answered as absolute URLs on this server.

Run: python3 stubs/content-server/server.py [--port 8091] [--data stubs/content-server/data.json]
"""
import argparse
import json
import os
import struct
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

IMAGE_FIELDS = ("image", "icon", "thumbnail")


def parse_bool(value):
    if value not in ("true", "false"):
        raise ValueError("strict must be true or false")
    return value == "true"


def in_hours(theme, hour):
    if "hours" not in theme:
        return True
    start, end = theme["hours"]
    return start <= hour < end if start <= end else (hour >= start or hour < end)


def config_value(value):
    """Config values are strings; a structure is sent as JSON text, its *_json fields as text too."""
    if isinstance(value, str):
        return value

    def encode(node):
        if isinstance(node, list):
            return [encode(n) for n in node]
        if isinstance(node, dict):
            return {k: json.dumps(v) if k.endswith("_json") and not isinstance(v, str) else encode(v)
                    for k, v in node.items()}
        return node
    return json.dumps(encode(value))


def solid_png(name, size=96):
    colour = zlib.crc32(name.encode()).to_bytes(4, "big")[:3] + b"\xff"
    rows = b"".join(b"\x00" + colour * size for _ in range(size))

    def chunk(kind, payload):
        return struct.pack(">I", len(payload)) + kind + payload + struct.pack(">I", zlib.crc32(kind + payload))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    data = {}

    def absolute(self, items):
        base = "http://" + self.headers.get("Host", "127.0.0.1")
        out = []
        for item in items:
            item = dict(item)
            item.pop("adult", None)
            for field in IMAGE_FIELDS:
                if str(item.get(field, "")).startswith("/"):
                    item[field] = base + item[field]
            out.append(item)
        return out

    def navigation(self, query):
        strict = parse_bool(query.get("strict", [""])[0])
        hour = int(query.get("hour", [""])[0])
        if not 0 <= hour < 24:
            raise ValueError("hour must be 00-23")
        themes = []
        for theme in self.data["themes"]:
            if not in_hours(theme, hour):
                continue
            sites = [s for s in theme["sites"] if not (strict and s.get("adult"))]
            if sites:
                head = self.absolute([{"name": theme["name"], "image": theme["image"]}])[0]
                themes.append({"theme": head, "details": self.absolute(sites)})
        return themes

    def discovery(self, query):
        strict = parse_bool(query.get("strict", [""])[0])
        return self.absolute([c for c in self.data["cards"] if not (strict and c.get("adult"))])

    def config(self, query):
        keys = query.get("keys", [""])[0]
        if not keys:
            raise ValueError("keys missing")
        config = self.data["config"]
        return {"configuration": [{"key": k, "value": config_value(config[k])}
                                  for k in keys.split("|") if k in config]}

    def route(self, query):
        path = urlparse(self.path).path.lstrip("/")
        if path.startswith("img/") and path.endswith(".png"):
            return self.send(200, solid_png(path[4:-4]), "image/png")
        api = {"api/v1/navigation": self.navigation, "api/v1/discovery": self.discovery,
               "api/v1/config/keys": self.config}
        if path not in api:
            return self.envelope(404, {"code": 404, "msg": "no such path"})
        try:
            return self.envelope(200, {"code": 0, "msg": "ok", "data": api[path](query)})
        except ValueError as e:
            return self.envelope(200, {"code": 1001, "msg": str(e)})

    def envelope(self, status, body):
        self.send(status, json.dumps(body).encode(), "application/json; charset=utf-8")

    def send(self, status, body, kind):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.route(parse_qs(urlparse(self.path).query))

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        query = parse_qs(urlparse(self.path).query)
        query.update(parse_qs(self.rfile.read(length).decode()))
        self.route(query)


def main():
    parser = argparse.ArgumentParser(description="Stand-in content/config server")
    parser.add_argument("--port", type=int, default=8091)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.data = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("content stand-in on http://127.0.0.1:%d (data %s)" % (args.port, args.data), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
