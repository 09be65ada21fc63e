package eu.zalsatro.digit.ecas.util.httpclient;
