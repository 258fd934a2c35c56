"""Stand-in for the app's backend, which is not served anywhere we reach (Python standard library only).

    python3 stubs/api_server.py [port]      # 127.0.0.1, port 8765 as ApiConfig says

Accounts live in memory: a device's mobile_code logs in to its own account with a new token; the
detail, edit (JSON name, or a multipart avatar that is then served back over http) and logout
(cancels the account) calls take that token. Membership belongs to a billing service that is not
rebuilt: accounts start unpaid, and POST /test/member {token, member_type, member_time, remain_num}
sets it, for tests only.
"""
import itertools
import json
import sys
import uuid
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

accounts, devices, tokens, avatars = {}, {}, {}, {}
ids = itertools.count(1)


def login(req, _):
    code = req.get("mobile_code")
    if not code:
        return {"status": 0, "msg": "缺少mobile_code"}
    if code not in devices:
        uid = next(ids)
        accounts[uid] = {"id": uid, "name": "用户%d" % uid, "avatar": "", "member_type": 0,
                         "remain_num": 0, "member_time": None}
        devices[code] = uid
    token = uuid.uuid4().hex
    tokens[token] = devices[code]
    return {"status": 1, "msg": "登录成功", "data": {"token": token}}


def account(req):
    return accounts.get(tokens.get(req.get("token")))


def detail(req, _):
    user = account(req)
    return {"status": 1, "data": user} if user else {"status": 0, "msg": "token无效"}


def edit(req, handler):
    user = account(req)
    if not user:
        return {"status": 0, "msg": "token无效"}
    if "avatar_file" in req:
        name = uuid.uuid4().hex + "_" + req["avatar_file"][0]
        avatars[name] = req["avatar_file"][1]
        user["avatar"] = "http://%s/avatar/%s" % (handler.headers["Host"], name)
    elif req.get("name"):
        user["name"] = req["name"]
    return {"status": 1, "msg": "修改成功"}


def logout(req, _):
    user = account(req)
    if not user or user["id"] != req.get("id"):
        return {"status": 0, "msg": "账号不匹配"}
    del accounts[user["id"]]
    for table in (devices, tokens):
        for key in [k for k, v in table.items() if v == user["id"]]:
            del table[key]
    return {"status": 1, "msg": "注销成功"}


def member(req, _):
    user = account(req)
    if not user:
        return {"status": 0, "msg": "token无效"}
    user.update({k: req[k] for k in ("member_type", "member_time", "remain_num") if k in req})
    return {"status": 1}


ROUTES = {"/api/login": login, "/api/user/detail": detail, "/api/user/edit": edit,
          "/api/user/logout": logout, "/test/member": member}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, kind="application/json; charset=utf-8"):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        name = self.path[len("/avatar/"):]
        if self.path.startswith("/avatar/") and name in avatars:
            self.reply(200, avatars[name], "image/*")
        else:
            self.reply(404, b"not found", "text/plain")

    def do_POST(self):
        route = ROUTES.get(self.path)
        if not route:
            return self.reply(404, b"not found", "text/plain")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        kind = self.headers.get("Content-Type", "")
        try:
            if kind.startswith("multipart/form-data"):
                req = {}
                form = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + kind.encode() + b"\r\n\r\n" + body)
                for part in form.iter_parts():
                    field = part.get_param("name", header="content-disposition")
                    if part.get_filename():
                        req[field + "_file"] = (part.get_filename(), part.get_payload(decode=True))
                    else:
                        req[field] = part.get_content().strip()
            else:
                req = json.loads(body or b"{}")
        except ValueError:
            return self.reply(400, b"bad request", "text/plain")
        self.reply(200, json.dumps(route(req, self), ensure_ascii=False).encode())


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
