"""The search platforms' part of the stand-in server: SoundCloud (/soundcloud), Xiami (/xiami),
Last.fm (/lastfm), Ril.ds (/rd), and the hot words of the app's backend (/api). Each search matches
the query against catalogue.json (title or artist, case-insensitive) and answers in the format the
app parses; stream URLs point at the server's own media, <base>/media/<id>.wav."""
import html
from server import route, data, answer_json

CATALOGUE = data('catalogue.json')


def matches(query):
    q = (query or '').strip().lower()
    return [t for t in CATALOGUE if q and (q in t['title'].lower() or q in t['artist'].lower())]


def media(req, t):
    return '%s/media/%s.wav' % (req.base, t['id'])


def number(t):
    return int(t['id'].lstrip('t'))


def by_id(path, prefix):
    tid = path[len(prefix):].strip('/')
    return next((t for t in CATALOGUE if t['id'] == tid), None)


@route('GET', '/soundcloud/search/tracks')
def soundcloud_search(req):
    limit = int(req.query.get('limit') or 50)
    collection = [{
        'id': number(t), 'title': t['title'], 'artwork_url': None, 'duration': t['duration'] * 1000,
        'user': {'username': t['artist']},
        'media': {'transcodings': [
            {'url': '%s/soundcloud/hls/%s' % (req.base, t['id']),
             'format': {'protocol': 'hls', 'mime_type': 'audio/mpeg'}},
            {'url': '%s/soundcloud/stream/%s' % (req.base, t['id']),
             'format': {'protocol': 'progressive', 'mime_type': 'audio/wav'}}]}}
        for t in matches(req.query.get('q'))[:limit]]
    return answer_json({'collection': collection})


@route('GET', '/soundcloud/stream/')
def soundcloud_stream(req):
    t = by_id(req.path, '/soundcloud/stream/')
    return answer_json({'url': media(req, t)}) if t else answer_json({}, 404)


@route('GET', '/xiami/web')
def xiami_search(req):
    songs = [{'song_id': t['id'], 'song_name': t['title'], 'artist_name': t['artist'], 'artist_logo': '',
              'listen_file': media(req, t)} for t in matches(req.query.get('key'))]
    return answer_json({'data': {'songs': songs}})


@route('GET', '/lastfm/2.0/')
def lastfm_search(req):
    tracks = [{'name': t['title'], 'artist': t['artist'], 'url': '%s/lastfm/music/%s' % (req.base, t['id'])}
              for t in matches(req.query.get('track'))[:int(req.query.get('limit') or 20)]]
    return answer_json({'results': {'trackmatches': {'track': tracks}}})


@route('GET', '/lastfm/music/')
def lastfm_page(req):
    t = by_id(req.path, '/lastfm/music/')
    if not t:
        return 404, {}, b'not found'
    page = ('<html><head><title>%s</title></head><body><div class="header-new-actions">'
            '<a class="header-new-playlink" href="https://www.youtube.com/watch?v=yt%s">Play</a>'
            '</div></body></html>') % (html.escape(t['title']), t['id'])
    return 200, {'Content-Type': 'text/html; charset=utf-8'}, page.encode()


@route('GET', '/rd/search')
def rd_search(req):
    return answer_json([{'id': t['id'], 'title': t['title'], 'artist': t['artist'], 'image': '',
                         'duration': t['duration'], 'url': media(req, t)} for t in matches(req.query.get('q'))])


@route('GET', '/api/api/v1/hotwords')
def hot_words(req):
    return answer_json({'code': 0, 'msg': 'ok', 'data': [t['title'] for t in CATALOGUE]})
