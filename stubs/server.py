#!/usr/bin/env python3
"""Stand-in for the SDK's servers, which can't be had here: online config, statistics, sign-in,
update check and downloads, on one port (127.0.0.1:80 unless STUB_PORT says otherwise).
stubs/hosts maps mobi.api.example and update.example to 127.0.0.1 for the JVM.

Answers are computed from the files in stubs/data, read on each request:
  games.json     online config of each game key (null: a game with no config yet)
  account.json   the account that the sign-in stand-in signs in (a plain stand-in: no password);
                 STUB_ACCOUNT may name another file
  releases.json  the releases of the game, their files and bsdiff patches in data/files
Writes its pid to target/stub-server.pid so that tests can take it down.
"""
import hashlib
import json
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
FILES = os.path.join(DATA, "files")
ACCOUNT = os.environ.get("STUB_ACCOUNT", os.path.join(DATA, "account.json"))


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def md5(path):
    with open(path, "rb") as f:
        return hashlib.md5(f.read()).hexdigest()


def megabytes(path):
    return "%.2f" % (os.path.getsize(path) / 1048576.0)


def game_config(form):
    device = json.loads(form.get("device", "{}"))
    games, key = load("games.json"), device.get("GAME_KEY")
    if key not in games:
        return 200, {"code": "104", "message": "unknown game key"}
    return 200, {"code": "100", "result": games[key]}


def statistics(form):
    print("statistics:", json.dumps(form, ensure_ascii=False), flush=True)
    return 200, {"code": "100"}


def sign_in(form):
    try:
        with open(ACCOUNT, encoding="utf-8") as f:
            account = json.load(f)
    except (OSError, ValueError):
        return 403, {"code": "403", "message": "no account to sign in"}
    return 200, account


def check_upgrade(form):
    current = int(form.get("versioncode", "0") or 0)
    releases = sorted(load("releases.json"), key=lambda r: r["versioncode"])
    newest = releases[-1] if releases else None
    if newest is None or newest["versioncode"] <= current:
        return 200, {"code": "101", "message": "already the newest"}
    apk = os.path.join(FILES, newest["file"])
    result = {
        "version": newest["version"],
        "versioncode": newest["versioncode"],
        "md5_file": md5(apk),
        "dateline": newest["dateline"],
        "size": megabytes(apk),
        "size_byte": os.path.getsize(apk),
        "downurl": "http://update.example/files/" + newest["file"],
        "update_info": newest["update_info"],
        "is_compel": newest["is_compel"],
    }
    for old, patch in newest.get("patches", {}).items():
        if md5(os.path.join(FILES, old)) == form.get("md5File"):
            path = os.path.join(FILES, patch)
            result.update(patch="http://update.example/files/" + patch,
                          patchSize=megabytes(path), patchMd5=md5(path))
    return 200, {"code": "100", "result": result}


ROUTES = {
    "/openapi/game-config.html": game_config,
    "/openapi/stat.html": statistics,
    "/openapi/oauth.html": sign_in,
    "/openapi/check-upgrade.html": check_upgrade,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(urllib.parse.urlparse(self.path).path)
        if route is None:
            return self.send_error(404)
        length = int(self.headers.get("Content-Length", 0))
        form = dict(urllib.parse.parse_qsl(self.rfile.read(length).decode("utf-8")))
        status, body = route(form)
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.answer(status, "application/json; charset=utf-8", data)

    def do_GET(self):
        path = urllib.parse.urlparse(self.path).path
        name = os.path.basename(path)
        full = os.path.join(FILES, name)
        if not path.startswith("/files/") or not os.path.isfile(full):
            return self.send_error(404)
        with open(full, "rb") as f:
            data = f.read()
        start = 0
        ranged = self.headers.get("Range", "")
        if ranged.startswith("bytes=") and ranged[6:].endswith("-"):
            start = int(ranged[6:-1])
            if start >= len(data):
                self.send_response(416)
                self.send_header("Content-Range", "bytes */%d" % len(data))
                self.send_header("Content-Length", "0")
                return self.end_headers()
        extra = {}
        if ranged:
            extra["Content-Range"] = "bytes %d-%d/%d" % (start, len(data) - 1, len(data))
        self.answer(206 if ranged else 200, "application/vnd.android.package-archive",
                    data[start:], extra)

    def answer(self, status, kind, data, headers=None):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        for key, value in (headers or {}).items():
            self.send_header(key, value)
        self.end_headers()
        self.wfile.write(data)


def main():
    port = int(os.environ.get("STUB_PORT", "80"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    target = os.path.join(HERE, "..", "target")
    os.makedirs(target, exist_ok=True)
    with open(os.path.join(target, "stub-server.pid"), "w") as f:
        f.write(str(os.getpid()))
    print("stub server on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    sys.exit(main())
