"""Stand-in for the push library's server and Firebase Remote Config (under /push).

POST /push/register        an FCM token with the device snapshot (JSON), kept as 'push_register'
POST /push/log             a push log {"type": receive|show|click, "messageId": ...}, kept as 'push_log'
GET  /push/options         the push project's Firebase options (push_config.json "options")
GET  /push/remote-config   the remote config values the app reads (push_config.json "remote_config")
"""
import json

from server import route, keep, data, answer_json


def _json_body(req):
    try:
        return json.loads(req.body.decode('utf-8'))
    except ValueError:
        return None


@route('POST', '/push/register')
def register(req):
    item = _json_body(req)
    if not isinstance(item, dict):
        return answer_json({'code': 1, 'msg': 'not a JSON object'}, 400)
    keep('push_register', item)
    return answer_json({'code': 0})


@route('POST', '/push/log')
def push_log(req):
    item = _json_body(req)
    if not isinstance(item, dict):
        return answer_json({'code': 1, 'msg': 'not a JSON object'}, 400)
    keep('push_log', item)
    return answer_json({'code': 0})


@route('GET', '/push/options')
def options(req):
    return answer_json(data('push_config.json')['options'])


@route('GET', '/push/remote-config')
def remote_config(req):
    return answer_json(data('push_config.json')['remote_config'])
