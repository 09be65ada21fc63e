package eu.zalsatro.digit.ecas.client.configuration;
