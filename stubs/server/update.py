"""The app backend's update check (the backend sits under /api): answers GET /api/api/v1/upgrade/apk with the version
offered in update.json (read on each request), inside the backend's envelope
{"code": 0, "msg": "ok", "data": {...}}. A request whose sign is not the md5 of its non-empty
language, country, model, pkg and apkVC values each followed by "&", then the salt, gets code 403.
Each check received is kept as "update_check"."""
import hashlib

from server import route, keep, data, answer_json

SALT = 'SIGN_SALT_PLACEHOLDER'


@route('GET', '/api/api/v1/upgrade/apk')
def upgrade(req):
    q = req.query
    keep('update_check', q)
    values = [q.get(k, '') for k in ('language', 'country', 'model', 'pkg', 'apkVC')]
    expected = hashlib.md5((''.join(v + '&' for v in values if v) + SALT).encode()).hexdigest()
    if q.get('sign') != expected:
        return answer_json({'code': 403, 'msg': 'bad sign', 'data': None})
    offer = dict(data('update.json'))
    offer.setdefault('packageName', q.get('pkg', ''))
    return answer_json({'code': 0, 'msg': 'ok', 'data': offer})
