"""Stand-in media host: serves each track of catalogue.json at /media/<id>.<ext> as a generated audio
file (a mono 8 kHz 8-bit WAV tone as long as the track), honouring Range requests (206 +
Content-Range, 416 when out of range). ?slow=<seconds> answers after that delay, like a slow host;
?norange=1 ignores Range, like a host without range support.
Every request's Range and User-Agent headers are kept as kind "media"."""
import math, struct, time
from server import route, keep, data

RATE = 8000


def wav(track):
    n = int(track['duration']) * RATE
    freq = 220 + 40 * (sum(map(ord, track['id'])) % 10)
    samples = bytes(int(128 + 100 * math.sin(2 * math.pi * freq * i / RATE)) for i in range(n))
    header = b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, RATE, RATE, 1, 8)
    return header + b'data' + struct.pack('<I', n) + samples


CACHE = {}


def track_bytes(track_id):
    if track_id not in CACHE:
        track = next((t for t in data('catalogue.json') if t['id'] == track_id), None)
        CACHE[track_id] = wav(track) if track else None
    return CACHE[track_id]


@route('GET', '/media/')
def media(req):
    name = req.path[len('/media/'):]
    track_id = name.rsplit('.', 1)[0]
    body = track_bytes(track_id)
    rng = req.headers.get('Range')
    keep('media', {'path': req.path, 'range': rng, 'agent': req.headers.get('User-Agent')})
    if req.query.get('slow'):
        time.sleep(float(req.query['slow']))
    if body is None:
        return 404, {}, b'no such track'
    headers = {'Content-Type': 'audio/wav', 'Accept-Ranges': 'bytes'}
    if not rng or req.query.get('norange'):
        return 200, headers, body
    try:
        start, end = rng.strip().split('=', 1)[1].split('-', 1)
        start = int(start)
        end = int(end) if end else len(body) - 1
    except ValueError:
        return 400, {}, b'bad range'
    if start >= len(body) or start > end:
        return 416, {'Content-Range': 'bytes */%d' % len(body)}, b''
    end = min(end, len(body) - 1)
    headers['Content-Range'] = 'bytes %d-%d/%d' % (start, end, len(body))
    return 206, headers, body[start:end + 1]
