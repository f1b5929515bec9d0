#!/usr/bin/env python3
"""Stand-in for the app's API server, which can't be had here.

Serves the five calls of src/main/java/com/peldano/StickerIslami/api/apiRest.java under /api/
from data.json beside this file, working out the order (created, downloads), the pages, the packs
of the users someone follows and the users someone follows (most followed first).
Run: python3 stubs/api_server.py [port]   (8080 by default, the app's default API_URL)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PAGE_SIZE = 5
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
USERS = {user["id"]: user for user in DATA["users"]}


def followers(user_id):
    return sum(user_id in followed for followed in DATA["follows"].values())


def following(user_id):
    users = [USERS[i] for i in DATA["follows"].get(str(user_id), [])]
    return sorted(users, key=lambda user: followers(user["id"]), reverse=True)


def page(packs, number, order):
    packs = sorted(packs, key=lambda pack: pack[order], reverse=True)
    return [dict(pack, userName=USERS[pack["user"]]["name"], userImage=USERS[pack["user"]]["image"])
            for pack in packs[number * PAGE_SIZE:(number + 1) * PAGE_SIZE]]


def answer(parts):
    if parts == ["slide", "all"]:
        return DATA["slides"]
    if parts == ["category", "popular"]:
        return DATA["categories"]
    if parts[:2] == ["pack", "all"] and len(parts) == 4 and parts[3] in ("created", "downloads"):
        return page(DATA["packs"], int(parts[2]), parts[3])
    if parts[:2] == ["pack", "following"] and len(parts) == 4:
        followed = {user["id"] for user in following(int(parts[3]))}
        return page([pack for pack in DATA["packs"] if pack["user"] in followed], int(parts[2]), "created")
    if parts[:3] == ["user", "following", "top"] and len(parts) == 4:
        return following(int(parts[3]))
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        parts = [part for part in self.path.split("?")[0].split("/") if part]
        try:
            body = answer(parts[1:]) if parts[:1] == ["api"] else None
            code = 404 if body is None else 200
        except ValueError:
            body, code = None, 400
        data = json.dumps(body if code == 200 else {"error": code}).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"API stand-in on http://localhost:{port}/api/", flush=True)
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
