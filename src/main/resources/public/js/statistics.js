/* Shared script of the back-office pages: reads a form into a query string, fetches JSON,
   fills tables and dropdowns, and sends JSON with POST/PUT. */

// the form's filled fields as a query string; datetime-local values become "yyyy-MM-dd HH:mm"
function query(form) {
    const params = new URLSearchParams();
    for (const [name, value] of new FormData(form)) {
        if (value !== '') {
            params.append(name, value.replace(/^(\d{4}-\d\d-\d\d)T/, '$1 '));
        }
    }
    return params.toString();
}

function getJSON(url) {
    return fetch(url).then(response => response.json());
}

function sendJSON(method, url, data) {
    return fetch(url, { method: method, body: JSON.stringify(data) }).then(response => response.json());
}

function valueOf(row, column) {
    const value = typeof column === 'function' ? column(row)
        : column.split('.').reduce((v, key) => v == null ? v : v[key], row);
    return value == null ? '' : value;
}

// columns: { 'Header': 'field.path' or function (row) }; onClick(row) makes the rows choosable
function fillTable(id, rows, columns, onClick) {
    const table = document.getElementById(id);
    table.innerHTML = '';
    const head = table.createTHead().insertRow();
    for (const header in columns) {
        head.appendChild(document.createElement('th')).textContent = header;
    }
    const body = table.createTBody();
    (rows || []).forEach(row => {
        const line = body.insertRow();
        for (const header in columns) {
            line.insertCell().textContent = valueOf(row, columns[header]);
        }
        if (onClick) {
            line.className = 'choosable';
            line.onclick = () => onClick(row);
        }
    });
}

// adds the values of /api/dealer_list, /api/chipset_list, /api/tables, /api/ips or /api/wheels to every <select data-source>
function fillSelects() {
    document.querySelectorAll('select[data-source]').forEach(select => {
        getJSON(select.dataset.source).then(list => list.forEach(item => {
            const option = select.appendChild(document.createElement('option'));
            option.value = typeof item === 'object' ? item.id : item;
            option.textContent = typeof item !== 'object' ? item : item.name != null ? item.name : item.firstName + ' ' + item.lastName;
        }));
    });
}

// a paged list answers {total, rows}: fills the table, shows where it is and keeps the total for next/previous
function fillPage(form, id, answer, columns, onClick) {
    fillTable(id, answer.rows, columns, onClick);
    form.dataset.total = answer.total;
    const offset = Number(form.elements.offset.value);
    document.getElementById(id + 'Position').textContent =
        answer.total == 0 ? 'none' : (offset + 1) + ' to ' + (offset + answer.rows.length) + ' of ' + answer.total;
}

// wires the filter form: dropdowns, the load button, previous/next buttons (data-page="-1" or "1")
// and the download links (data-download="/api/..."), then loads once
function setUpFilter(form, load) {
    fillSelects();
    const run = () => {
        document.querySelectorAll('a[data-download]').forEach(link => link.href = link.dataset.download + '?' + query(form));
        load(query(form));
    };
    form.onsubmit = event => {
        event.preventDefault();
        if (form.elements.offset) {
            form.elements.offset.value = 0;
        }
        run();
    };
    document.querySelectorAll('button[data-page]').forEach(button => button.onclick = () => {
        const offset = Number(form.elements.offset.value) + Number(button.dataset.page) * Number(form.elements.limit.value);
        if (offset >= 0 && offset < Number(form.dataset.total)) {
            form.elements.offset.value = offset;
            run();
        }
    });
    run();
}

// the form's named fields as an object of strings (empty ones as null), check boxes as true or false
function formObject(form) {
    const data = {};
    for (const field of form.elements) {
        if (field.name) {
            data[field.name] = field.type === 'checkbox' ? field.checked : (field.value === '' ? null : field.value);
        }
    }
    return data;
}

function fillForm(form, data) {
    for (const field of form.elements) {
        if (field.name && field.type === 'checkbox') {
            field.checked = !!data[field.name];
        } else if (field.name) {
            field.value = data[field.name] == null ? '' : data[field.name];
        }
    }
}

// shows a save answer: errorText beside the field named by errorField, and the result in the status element
function showAnswer(answer, statusId) {
    document.querySelectorAll('.error').forEach(error => error.remove());
    const field = answer.errorField && document.getElementById(answer.errorField);
    if (field) {
        const error = field.parentNode.insertBefore(document.createElement('span'), field.nextSibling);
        error.className = 'error';
        error.textContent = answer.errorText;
    }
    document.getElementById(statusId).textContent = answer.result ? 'Saved' : 'Not saved' + (answer.errorText ? ': ' + answer.errorText : '');
    return answer.result;
}
