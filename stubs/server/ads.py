"""Stand-in for the ad SDK's servers (config, ad content, reports; .example hosts in the code), under /ads.

POST /ads/poly/config/levInit   the SDK config for the units in the form field spaceId (comma-joined):
                                every unit lists the stand-in networks AdMob (id 1) and Facebook (id 2);
                                a unit id starting "admob" or "fb" lists only that network, one starting
                                "server" only the server's own ads (portType 2); "pair" in the id asks
                                for parallel loading (requestMode 2), and "nowait" leaves out its waitTime.
GET  /ads/native                a server native ad for spaceId
GET  /ads/view                  a server interstitial page for spaceId
GET  /ads/default               the house ads
GET  /ads/track/...             third-party tracking calls (kept as ads_track)
POST /ads/api/log               a gzip JSON batch of report events (kept as ads_reports)
"""
import gzip, json, struct, zlib
from urllib.parse import parse_qs
from server import route, keep, answer_json



def png(size, rgb):
    """A solid square PNG: the placeholder icon of the server's ads."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = (b'\x00' + bytes(rgb) * size) * size
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


ICON = png(16, (0x3F, 0x51, 0xB5))


def form(req):
    return {k: v[0] for k, v in parse_qs(req.body.decode('utf-8'), keep_blank_values=True).items()}


def unit_config(unit):
    networks = []
    if unit.startswith('server'):
        networks.append({'id': 88, 'name': 'HAWK', 'spaceKey': 'house-' + unit, 'weight': 100, 'portType': 2})
    else:
        if not unit.startswith('fb'):
            networks.append({'id': 1, 'name': 'ADMOB', 'spaceKey': 'admob-' + unit, 'weight': 60, 'portType': 1})
        if not unit.startswith('admob'):
            networks.append({'id': 2, 'name': 'FACEBOOK', 'spaceKey': 'fb-' + unit, 'weight': 40, 'portType': 1})
    config = {'type': 5, 'requestMode': 2 if 'pair' in unit else 1, 'frequency': 0, 'waitTime': 10,
              'isReport': 1, 'conCount': 2, 'adFreqTime': 60, 'adCount': 1, 'retry': 1, 'timeout': 10,
              'validTime': 3600, 'levSdk': networks}
    if 'nowait' in unit:
        del config['waitTime']
    return config


@route('POST', '/ads/poly/config/levInit')
def config(req):
    params = form(req)
    keep('ads_config_requests', params)
    units = [u for u in params.get('spaceId', '').split(',') if u]
    if not units:
        return answer_json({'code': 10001}, 400)
    space = {u: unit_config(u) for u in units}
    return answer_json({'code': 1, 'data': {
        'adSwitch': 1, 'timeoutTime': 10, 'timeoutWaitTime': 1, 'timeoutCount': 1, 'configFreqTime': 3600,
        'cssnId': 'stand-in-session', 'verifykey': 'stand-in-key', 'keyWord': '',
        'getadUrl': req.base + '/ads/default', 'reportInterval': 600,
        'space': json.dumps(space),
        'adApi': json.dumps({'viewUrl': req.base + '/ads/view', 'nativeUrl': req.base + '/ads/native'})}})


@route('GET', '/ads/native')
def native(req):
    unit, track = req.query.get('spaceId', ''), req.base + '/ads/track/'
    return answer_json({'code': '1', 'data': {
        'clickTarget': req.base + '/ads/view?spaceId=' + unit,
        'clickReport': [track + 'click'], 'loadReport': [track + 'load'], 'exposeReport': [track + 'expose'],
        'content': {'title': 'Server ad ' + unit, 'text': 'A stand-in server ad for unit ' + unit,
                    'icon': [{'width': 1, 'height': 1, 'url': req.base + '/ads/icon.png'}],
                    'screenshots': [], 'cta': 'Open'}}})


@route('GET', '/ads/view')
def view(req):
    unit = req.query.get('spaceId', '')
    page = '<html><body><a href="%s/ads/track/open">Server interstitial %s</a></body></html>' % (req.base, unit)
    return 200, {'Content-Type': 'text/html; charset=utf-8'}, page.encode()


@route('GET', '/ads/default')
def house(req):
    return answer_json({'code': '1', 'data': {'verifyKey': 'house-key', 'content': [{
        'adId': 'house-1', 'packageName': 'com.example.house.app', 'type': 1, 'adType': 1, 'weight': 1,
        'materiel': {'title': 'House ad', 'desc': 'The app\'s own stand-in house ad', 'ctaText': 'Install',
                     'icon': [{'width': 1, 'height': 1, 'url': req.base + '/ads/icon.png'}], 'pic': [],
                     'clickTarget': 'https://play.google.com/store/apps/details?id=com.example.house.app'}}]}})


@route('GET', '/ads/icon.png')
def icon(req):
    return 200, {'Content-Type': 'image/png'}, ICON


@route('GET', '/ads/track/')
def track(req):
    keep('ads_track', req.path)
    return 200, {}, b''


@route('POST', '/ads/api/log')
def report(req):
    body = req.body
    if req.headers.get('Content-Encoding') == 'gzip':
        body = gzip.decompress(body)
    batch = json.loads(body.decode('utf-8'))
    batch['gzip'] = req.headers.get('Content-Encoding') == 'gzip'
    keep('ads_reports', batch)
    return 200, {'Content-Type': 'text/plain'}, b'ok'
