// Shared by the login pages: the query parameters that UserLoginFragment passes, and form posts
// to the user endpoints, whose answers are JSON.
function param(name) {
    var match = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
    return match && match[1] !== 'null' ? decodeURIComponent(match[1]) : '';
}

function post(url, fields, done) {
    var body = [];
    for (var key in fields) {
        body.push(encodeURIComponent(key) + '=' + encodeURIComponent(fields[key]));
    }
    var request = new XMLHttpRequest();
    request.open('POST', url);
    request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
    request.onload = function () {
        var answer;
        try {
            answer = JSON.parse(request.responseText);
        } catch (e) {
            answer = {status: false, message: 'Please try again later.'};
        }
        done(answer);
    };
    request.onerror = function () {
        done({status: false, message: 'Please check your internet connection.'});
    };
    request.send(body.join('&'));
}

function show(text) {
    document.getElementById('message').textContent = text || '';
}
