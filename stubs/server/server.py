#!/usr/bin/env python3
"""Stand-in server for the outside servers this app talks to (not rebuilt here): the media hosts,
the search platforms, the push and stats server, the ad config and report servers, the app's backend.
It listens on 127.0.0.1 only. Each area adds its routes in a module of this folder listed in AREAS.

Run: python3 stubs/server/server.py [port]   (port 0 picks a free one; the first line printed is
"listening on http://127.0.0.1:PORT"). The app is pointed at it by the Java system property
stub.server=http://127.0.0.1:PORT.

catalogue.json is the stand-in catalogue of tracks (id, title, artist, duration in seconds) that the
media, platform and backend routes all serve.
"""
import importlib, json, os, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
AREAS = ['push', 'platforms', 'media', 'ads', 'update']          # module names of this folder, each registering its routes with @route
ROUTES = []         # (method, path prefix, handler(request) -> (status, headers, body bytes))
KEPT = {}           # what the server received, by kind: GET /kept/<kind> answers it as JSON


def route(method, prefix):
    def wrap(fn):
        ROUTES.append((method, prefix, fn))
        return fn
    return wrap


def keep(kind, item):
    KEPT.setdefault(kind, []).append(item)


def data(name):
    with open(os.path.join(HERE, name), encoding='utf-8') as f:
        return json.load(f)


def answer_json(obj, status=200):
    return status, {'Content-Type': 'application/json'}, json.dumps(obj).encode()


class Request:
    def __init__(self, handler, body):
        parts = urlsplit(handler.path)
        self.method, self.path, self.headers, self.body = handler.command, parts.path, handler.headers, body
        self.query = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        self.base = 'http://%s:%d' % handler.server.server_address[:2]


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def handle_any(self):
        length = int(self.headers.get('Content-Length') or 0)
        req = Request(self, self.rfile.read(length) if length else b'')
        if req.path.startswith('/kept/'):
            status, headers, body = answer_json(KEPT.get(req.path[6:], []))
        else:
            match = [r for r in ROUTES if r[0] in (req.method, '*') and req.path.startswith(r[1])]
            match.sort(key=lambda r: -len(r[1]))
            status, headers, body = match[0][2](req) if match else (404, {}, b'not found')
        self.send_response(status)
        for k, v in headers.items():
            self.send_header(k, v)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    do_GET = do_POST = do_HEAD = do_PUT = handle_any

    def log_message(self, fmt, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    sys.path.insert(0, HERE)
    for name in AREAS:
        importlib.import_module(name)
    httpd = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('listening on http://127.0.0.1:%d' % httpd.server_address[1], flush=True)
    httpd.serve_forever()


if __name__ == '__main__':
    sys.modules.setdefault('server', sys.modules[__name__])
    main()
